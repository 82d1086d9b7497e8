/*
 * Fetches the user's enrollment progress list by passing the explorer call and the caller's forced
 * flag to enqueueNetworkCall.
 */
package app.repository

import com.velsazo.mijnstucommapp.models.registration.EnrollmentProgress
import androidx.lifecycle.MutableLiveData
import app.resource.Resource

/**
 * [EnrollmentRepository] is used to obtain enrollment progress.
 */
class EnrollmentRepository : BaseRepository() {

    fun getEnrollmentProgress(forced: Boolean): MutableLiveData<Resource<List<EnrollmentProgress>>> {
        return enqueueNetworkCall(explorerApi.getEnrollmentProgress(), forced)
    }
}
