/*
 * Serves the study progress data. The disclaimer comes from ContentRepository's getContent with
 * studyProgressDisclaimerType, while the progress list and a single program are requested from
 * explorerApi and passed through refreshInto into a new MutableLiveData per call.
 */
package app.repository

import androidx.lifecycle.MutableLiveData
import app.resource.Resource
import com.velsazo.mijnstucommapp.models.content.Content
import com.velsazo.mijnstucommapp.models.studyprogress.StudyProgramWrapper
import com.velsazo.mijnstucommapp.models.studyprogress.StudyProgress

class StudyProgressViewModel : ContentRepository() {

    fun getStudyProgressDisclaimer(isManualRefresh: Boolean): MutableLiveData<Resource<Content>> {
        return getContent(studyProgressDisclaimerType, isManualRefresh)
    }

    fun getStudyProgress(isManualRefresh: Boolean): MutableLiveData<Resource<List<StudyProgress>>> {
        val response = MutableLiveData<Resource<List<StudyProgress>>>()
        refreshInto(explorerApi.getStudyProgress(), response, isManualRefresh)
        return response
    }

    /**
     * The program is requested by the entry's examProgram value, not by the StudyProgress object
     * itself.
     */
    fun getStudyProgram(studyProgress: StudyProgress, isManualRefresh: Boolean): MutableLiveData<Resource<StudyProgramWrapper>> {
        val response = MutableLiveData<Resource<StudyProgramWrapper>>()
        refreshInto(explorerApi.getStudyProgram(studyProgress.examProgram), response, isManualRefresh)
        return response
    }
}
