/*
 * Talks to the survey service in two modes, chosen again on every call by usesNewBackend. Backends
 * at version 1.41.0 or newer get the stored id token, and older ones get user identifiers read
 * from shared preferences. Each public method builds the matching surveyApiService call and then
 * returns LiveData through enqueueNetworkCall, hands the data to a consumer, or drops the result
 * when prefetching. ConfigProviderSurvey decides whether the student number or the username serves
 * as the user id and whether that id is added to requests.
 */
package app.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.network.NetworkResponse
import app.resource.Resource
import app.util.CrashReporter
import app.util.StringUtils
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.velsazo.mijnstucommapp.config.ConfigProviderSurvey
import com.velsazo.mijnstucommapp.models.authentication.BackendVersion
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage
import com.velsazo.mijnstucommapp.models.survey.Survey
import com.velsazo.mijnstucommapp.models.survey.answers.StarAnswer
import com.velsazo.mijnstucommapp.models.survey.questions.QuestionEntity
import okhttp3.ResponseBody

class SurveyViewModel : BaseRepository() {

    private val configProvider = ConfigProviderSurvey()

    /**
     * Passes the response on to the callback unchanged; relaySurveysLegacy below does exactly the
     * same for the legacy call.
     */
    private fun relaySurveysNew(callback: (NetworkResponse<List<Survey>>) -> Unit, networkResponse: NetworkResponse<List<Survey>>) {
        callback.invoke(networkResponse)
    }

    private fun relaySurveysLegacy(callback: (NetworkResponse<List<Survey>>) -> Unit, networkResponse: NetworkResponse<List<Survey>>) {
        callback.invoke(networkResponse)
    }

    private fun usesNewBackend(): Boolean {
        // The stored version string is parsed as an NPM-type version. Example: a stored "1.40.2"
        // selects the legacy endpoints, and "1.41.0" selects the token-based ones.
        return createBackendVersion().isAtLeast(BackendVersion("1.41.0"))
    }

    /**
     * Always yields an id, unlike userIdInRequest, which is empty when the config says not to add it to
     * requests.
     */
    private fun getUserId(): String {
        return if (configProvider.shouldUseStudentNumberAsUserId()) {
            studentNumberUserId
        } else {
            usernameUserId
        }
    }

    private val studentNumberUserId: String
        get() {
            // Trimming with it <= ' ' strips spaces and control characters from both ends before
            // diacritics are removed, so the sent id depends on the stored text only after this
            // cleanup.
            val studentNumber = SharedPreferencesLocalStorage.getInstance().studentNumber.trim { it <= ' ' }
            return StringUtils.removeDiacritics(studentNumber)
        }

    private val usernameUserId: String
        get() {
            val username = SharedPreferencesLocalStorage.getInstance().username.trim { it <= ' ' }
            return StringUtils.removeDiacritics(username)
        }

    private fun createBackendVersion(): BackendVersion {
        return BackendVersion(SharedPreferencesLocalStorage.getInstance().backendVersion, BackendVersion.Type.NPM)
    }

    private fun getIdToken(): String {
        return SharedPreferencesLocalStorage.getInstance().idToken
    }

    /**
     * Pairs questions with answers by index. The answers list must have at least as many entries
     * as questions, or the lookup throws, and any extra answers are ignored. A null questionId
     * throws through !!, and a null comment is sent as an empty string. Example: two questions
     * with star values 4 and 5 give two answer objects whose "answer" fields are the strings "4"
     * and "5", plus "type": "Android".
     */
    private fun buildAnswersBody(questions: List<QuestionEntity>, answers: List<StarAnswer>): JsonObject {
        val answersArray = JsonArray()
        val body = JsonObject()

        for (questionNo in questions.indices) {
            val questionId = questions[questionNo].questionId!!
            val value = answers[questionNo].value.toString()
            val comment = answers[questionNo].comment.orEmpty()

            val answer = JsonObject()
            answer.addProperty("question_id", questionId)
            answer.addProperty("comment", comment)
            answer.addProperty("answer", value)
            answersArray.add(answer)
        }

        body.add("answers", answersArray)
        body.addProperty("type", "Android")
        return body
    }

    /**
     * Returns an empty string when the config says not to add the user id; otherwise it picks the
     * same value as getUserId.
     */
    private val userIdInRequest: String
        get() = if (configProvider.shouldAddUserIdInRequest()) {
            if (configProvider.shouldUseStudentNumberAsUserId()) {
                studentNumberUserId
            } else {
                usernameUserId
            }
        } else {
            ""
        }

    fun getSurveys(isManualRefresh: Boolean): MutableLiveData<Resource<List<Survey>>> {
        val networkCall = if(usesNewBackend()) {
            surveyApiService.getSurveys(getIdToken())
        } else {
            // The legacy list call always sends the student number, and also getUserId, which may
            // be the username instead.
            surveyApiService.getSurveysLegacy(studentNumberUserId, getUserId())
        }

        return enqueueNetworkCall(networkCall, isManualRefresh)
    }

    /**
     * Calls consumer only when data is present, and never calls it on failure. Errors are logged
     * to CrashReporter unless their code is -200, which is skipped without a log.
     */
    fun fetchSurveys(consumer: (List<Survey>) -> Unit) {
        val callback = { networkResponse: NetworkResponse<List<Survey>> ->
            val data = networkResponse.data
            val error = networkResponse.error

            if (data != null) {
                consumer(data)
            } else if (error != null && error.code != -200) {
                val msg = tag + "getSurveys_onResponse: Network call not successful. ErrorCode:" +
                        error.code + " msg:" + error.message
                CrashReporter.logError(msg, Exception(msg))
            }
        }

        if(usesNewBackend()) {
            surveyApiService.getSurveys(getIdToken()).enqueue { response -> relaySurveysNew(callback, response) }
        } else {
            surveyApiService.getSurveysLegacy(studentNumberUserId, getUserId()).enqueue { response -> relaySurveysLegacy(callback, response) }
        }
    }

    fun submitSurveyAnswers(surveyId: String, questions: List<QuestionEntity>, answers: List<StarAnswer>): MutableLiveData<Resource<ResponseBody>> {
        val body = buildAnswersBody(questions, answers)
        val networkCall = if(usesNewBackend()) {
            surveyApiService.submitSurveyAnswers(surveyId, body, getIdToken())
        } else {
            // The legacy submit sends the student number plus userIdInRequest, which may be empty.
            surveyApiService.submitSurveyAnswersLegacy(surveyId, body, studentNumberUserId, userIdInRequest)
        }
        // Unlike getSurveys, this call passes no manual-refresh flag to enqueueNetworkCall.
        return enqueueNetworkCall(networkCall)
    }

    /**
     * Sends the same list request that getSurveys would make for the current backend and drops the
     * response.
     */
    fun prefetchSurveys() {
        if(usesNewBackend()) {
            surveyApiService.getSurveys(getIdToken()).enqueue { ignoreResult(it) }
        } else {
            val networkCall = surveyApiService.getSurveysLegacy(studentNumberUserId, getUserId())
            networkCall.enqueue { ignoreResult(it) }
        }
    }

    fun getSurveyQuestions(surveyId: String): LiveData<Resource<List<QuestionEntity>>> {
        val networkCall = if(usesNewBackend()) {
            surveyApiService.getSurveyQuestions(surveyId, getIdToken())
        } else {
            surveyApiService.getSurveyQuestionsLegacy(surveyId, studentNumberUserId, userIdInRequest)
        }

        return enqueueNetworkCall(networkCall)
    }

    private fun ignoreResult(networkResponse: NetworkResponse<*>) {
        // Do nothing, just make sure we eat the result
    }
}
