/*
 * Loads a single content item by id from the Terra API into a new LiveData for each call. It also
 * exposes content type ids, read from integer resources, that callers can use to choose which
 * content to request.
 */
package app.repository

import com.velsazo.mijnstucommapp.models.content.Content
import com.velsazo.rocwestbrabant.R
import androidx.lifecycle.MutableLiveData
import app.resource.Resource
import app.util.ResourcesUtil

/**
 * [ContentRepository] is used to obtain contents.
 */
open class ContentRepository : BaseRepository() {

    fun getContent(contentId: Int, forced: Boolean): MutableLiveData<Resource<Content>> {
        val data = MutableLiveData<Resource<Content>>()
        refreshInto(terraApi.getContent(contentId), data, forced)

        return data
    }

    companion object {

        val disclaimerType = ResourcesUtil.getInteger(R.integer.terra_type_content_disclaimer)

        @JvmField
        val studyProgressDisclaimerType =
            ResourcesUtil.getInteger(R.integer.terra_type_content_study_progress_disclaimer)

        @JvmField
        val attendanceDisclaimerType =
            ResourcesUtil.getInteger(R.integer.terra_type_content_attendance_disclaimer)

        val privacyType = ResourcesUtil.getInteger(R.integer.terra_type_content_privacy)
    }
}
