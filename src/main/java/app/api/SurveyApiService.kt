/*
 * Declares the Retrofit calls for the survey list, for a survey's questions and for posting its
 * answers. Each call comes as a pair on the same path. One names the user by the X-Id-Token
 * header; its Legacy twin uses the student_number and user_id query parameters, and the caller
 * picks which. The four reads carry the app's cache annotations, while the two answer posts carry
 * none.
 */
package app.api

import app.network.CacheMaxAge
import app.network.CacheOffline
import app.network.CacheStaleAge
import app.network.NetworkCall
import com.google.gson.JsonObject
import com.velsazo.mijnstucommapp.models.survey.Survey
import com.velsazo.mijnstucommapp.models.survey.questions.QuestionEntity
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Surveys, on the Terra host. Paths start with a slash, so they resolve from the host root.
 * Backends from 1.41.0 take the id token; the legacy calls take the student number and user id.
 */
interface SurveyApiService {
    /**
     * Shares its path with getSurveysLegacy; only the way the user is named differs.
     */
    @CacheMaxAge(7200)
    @CacheStaleAge(300)
    @CacheOffline
    @GET("/survey/surveys")
    fun getSurveys(@Header("X-Id-Token") idToken: String): NetworkCall<List<Survey>>

    @CacheMaxAge(7200)
    @CacheStaleAge(300)
    @CacheOffline
    @GET("/survey/surveys")
    fun getSurveysLegacy(@Query("student_number") studentNumber: String, @Query("user_id") userId: String): NetworkCall<List<Survey>>

    /**
     * surveyId fills the path segment, e.g. "12" gives /survey/surveys/12/questions.
     */
    @CacheMaxAge(7200)
    @CacheStaleAge(300)
    @CacheOffline
    @GET("/survey/surveys/{surveyId}/questions")
    fun getSurveyQuestions(@Path("surveyId") surveyId: String, @Header("X-Id-Token") idToken: String): NetworkCall<List<QuestionEntity>>

    @CacheMaxAge(7200)
    @CacheStaleAge(300)
    @CacheOffline
    @GET("/survey/surveys/{surveyId}/questions")
    fun getSurveyQuestionsLegacy(@Path("surveyId") surveyId: String, @Query("student_number") studentNumber: String, @Query("user_id") userId: String): NetworkCall<List<QuestionEntity>>

    /**
     * The answers go as the raw JSON body, and the reply is read as an untyped ResponseBody.
     */
    @POST("/survey/surveys/{surveyId}/answers")
    fun submitSurveyAnswers(@Path("surveyId") surveyId: String, @Body answers: JsonObject, @Header("X-Id-Token") idToken: String): NetworkCall<ResponseBody>

    @POST("/survey/surveys/{surveyId}/answers")
    fun submitSurveyAnswersLegacy(@Path("surveyId") surveyId: String, @Body answers: JsonObject, @Query("student_number") studentNumber: String, @Query("user_id") userId: String): NetworkCall<ResponseBody>
}
