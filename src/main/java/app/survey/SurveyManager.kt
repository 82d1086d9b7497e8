/*
 * Keeps surveys in file storage and picks out the open survey: state OPEN, with the current time
 * between its start and end dates read as UTC. The companion functions read the stored list on
 * every call. Fetched surveys are merged with that list, with stored copies winning for known ids,
 * and the result is written back. Instances add a feedback visibility check and a reset of local
 * caches.
 */
package app.survey

import app.repository.SurveyViewModel
import app.client.ClientApplicationHolder
import app.util.TimeZoneUtils
import com.velsazo.mijnstucommapp.config.ConfigProviderSurvey
import com.velsazo.mijnstucommapp.models.storage.FileLocalStorage
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage
import com.velsazo.mijnstucommapp.models.survey.Survey
import com.velsazo.mijnstucommapp.models.survey.SurveyState
import java8.util.Lists
import java8.util.Optional
import java8.util.function.Consumer
import java8.util.stream.StreamSupport
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class SurveyManager {



    companion object {

        @JvmStatic
        fun getOpenSurveyId(): Optional<String> {
            // Storage is read twice. An empty Optional comes back when no stored survey is open
            // now.
            return if (findOpenSurvey(getLocalSurveys()) != null) {
                findOpenSurvey(getLocalSurveys())!!.map(Survey::id)
            } else {
                Optional.empty()
            }
        }

        @JvmStatic
        fun findSurvey(surveyId: String?): Optional<Survey> {
            // With duplicate ids, any one of the matching stored surveys may be returned.
            return StreamSupport.stream(getLocalSurveys()).filter { s -> hasId(surveyId, s) }.findAny()
        }

        @JvmStatic
        fun updateState(survey: Survey, state: SurveyState) {
            // The state is set on the passed object before storage is rewritten, so the caller's
            // instance also carries the change.
            survey.state = state
            replaceLocal(survey)
        }

        private fun deliverSurveys(callback: Consumer<Survey>, remoteSurveys: MutableList<Survey>?) {
            // Merging saves the fetched list even when no survey is open and the callback is never
            // called.
            findOpenSurvey(mergeWithLocalSurveys(remoteSurveys))?.ifPresent(callback)
        }

        private fun isOpenNow(survey: Survey): Boolean {
            // Both bounds are strict, so a survey that starts or ends exactly now is not open.
            return (survey.state === SurveyState.OPEN
                    && DateTime(survey.startDate, DateTimeZone.UTC).isBeforeNow
                    && DateTime(survey.endDate, DateTimeZone.UTC).isAfterNow)
        }

        private fun hasSameId(localSurvey: Survey, newSurvey: Survey): Boolean {
            return localSurvey.id == newSurvey.id
        }
        private fun hasId(surveyId: String?, s: Survey) = s.id == surveyId
        private fun pickUpdated(localSurvey: Survey, newSurvey: Survey): Survey {
            // replaceLocal passes the updated survey first, so a stored entry with the same id is
            // swapped for the updated one.
            if(hasSameId(localSurvey, newSurvey)) return localSurvey
            return newSurvey
        }
        private fun mergeWithLocal(
            all: List<String>,
            local: List<Survey>,
            newSurvey: Survey
        ): Survey {
            // A fetched survey whose id is already stored is replaced by the stored copy, keeping
            // its local state. get cannot fail because all holds exactly the stored ids.
            return if (all.contains(newSurvey.id)) {
                StreamSupport.stream(local).filter { localSurvey -> hasSameId(localSurvey, newSurvey) }.findAny().get()
            } else newSurvey
        }


        private fun getLocalSurveys(): MutableList<Survey> = FileLocalStorage.getInstance().surveys

        private fun fetchRemote(callback: Consumer<Survey>) {
            SurveyViewModel().fetchSurveys { surveys -> deliverSurveys(callback, surveys.toMutableList()) }
        }

        private fun saveSurveys(surveys: MutableList<Survey>?) {
            surveys?.let { FileLocalStorage.getInstance().replaceSurveys(it) }
        }

        private fun findOpenSurvey(surveys: MutableList<Survey>?): Optional<Survey>? {

            // When several surveys are open, any one may be returned. A null list gives an empty
            // Optional.
            return surveys?.let { StreamSupport.stream(it).filter { s -> isOpenNow(s) }.findAny() }
                ?: Optional.empty()
        }
        private fun replaceLocal(survey: Survey) {
            val surveys = getLocalSurveys()
            // Example: stored [A(OPEN), B] with an updated A(COMPLETED) becomes [A(COMPLETED), B]
            // before saving.
            Lists.replaceAll(surveys) { pickUpdated(survey, it) }
            saveSurveys(surveys)
        }

        /**
         * Looks for an open survey in local storage. If one is found, it is delivered to the
         * callback; otherwise the surveys are fetched remotely, merged into local storage, and an
         * open one among them is delivered to the callback.
         * @param callback - The callback to receive a possible open survey
         */
        fun loadOpenSurveys(callback: Consumer<Survey>) {

            if (findOpenSurvey(getLocalSurveys()) != null) {
                // An open stored survey goes straight to the callback. Only when none is open does
                // a remote fetch start.
                findOpenSurvey(getLocalSurveys())?.ifPresentOrElse(
                    callback, { fetchRemote(callback) }
                )
            }
        }

        fun getActiveSurveys(): List<Survey> {

            findOpenSurvey(null)
            // This is wider than isOpenNow: any state except COMPLETED counts, within the same
            // strict UTC window.
            return getLocalSurveys().filter {
                it.state != SurveyState.COMPLETED
                        && DateTime(it.startDate, DateTimeZone.UTC).isBeforeNow
                        && DateTime(it.endDate, DateTimeZone.UTC).isAfterNow
            }
        }

        fun hasActiveSurveys(): Boolean {
            return getActiveSurveys().isNotEmpty()
        }

        fun mergeWithLocalSurveys(surveys: MutableList<Survey>?): MutableList<Survey>? {
            val local = getLocalSurveys()
            val all = local.map { s -> s.id }
            // The passed list is changed in place and then saved, so the caller also sees the
            // merged entries.
            Lists.replaceAll(surveys) { s -> mergeWithLocal(all, local, s) }
            saveSurveys(surveys)
            return surveys
        }

    }


    private val configProvider = ConfigProviderSurvey()

    fun isFeedbackVisible(): Boolean {
        val visibilityForFeedbackModule = configProvider.visibilityForFeedbackModule

        for (visibility in SharedPreferencesLocalStorage.getInstance().currentVisibility) {
            if (visibilityForFeedbackModule.contains(visibility)) {
                //one of the student visibilities is present in the feedback visibility config
                return true
            }
        }

        //an empty feedback visibility config shows feedback to everyone
        return visibilityForFeedbackModule.isEmpty()
    }

    fun resetCache() {
        // Clears stored surveys and cached responses, refreshes the cache date and records the
        // device's time zone id.
        FileLocalStorage.getInstance().flush()
        ClientApplicationHolder.getInstance().responseCache.clear()
        SharedPreferencesLocalStorage.getInstance().cacheDateRefresh()
        SharedPreferencesLocalStorage.getInstance().storeUserTimeZone(TimeZoneUtils.deviceTimeZoneId)
    }

}
