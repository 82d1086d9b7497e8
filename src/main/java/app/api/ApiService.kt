package app.api

import app.network.CacheMaxAge
import app.network.CacheOffline
import app.network.CacheStaleAge
import app.network.NetworkCall
import com.google.gson.JsonElement
import com.velsazo.mijnstucommapp.models.talent.Match
import com.velsazo.mijnstucommapp.models.talent.Step
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The talent (job matching) calls. Paths start with a slash, so they resolve from the host root
 * of whichever base URL the client has.
 */
interface ApiService {
    @CacheMaxAge(7200)
    @CacheStaleAge(300)
    @CacheOffline
    @GET("/talent/steps/{stepId}")
    fun getStep(@Path("stepId") stepId: Int, @Query("answer_id") answerId: Int?): NetworkCall<Step>

    @PUT("/talent/profiles/{talentHash}")
    fun saveTalentProfile(@Path("talentHash") talentHash: String, @Body profile: JsonElement): NetworkCall<Void>

    @DELETE("/talent/profiles/{talentHash}")
    fun removeTalentProfile(@Path("talentHash") talentHash: String): NetworkCall<Void>

    @CacheMaxAge(7200)
    @CacheStaleAge(300)
    @CacheOffline
    @GET("/talent/profiles/{talentHash}/matches")
    fun getMatches(@Path("talentHash") talentHash: String): NetworkCall<List<Match>>

    @CacheMaxAge(7200)
    @CacheStaleAge(300)
    @CacheOffline
    @GET("/talent/profiles/{talentHash}/matches/{vacancyId}")
    fun getMatch(@Path("talentHash") talentHash: String, @Path("vacancyId") vacancyId: String?): NetworkCall<Match>

    @POST("/talent/profiles/{talentHash}/vacancies/{vacancyId}/contact")
    fun contactVacancy(@Path("talentHash") talentHash: String, @Path("vacancyId") vacancyId: Int, @Body contact: JsonElement): NetworkCall<Void>
}
