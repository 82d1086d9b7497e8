/*
 * Declares the Retrofit calls to the Terra backend for content by id, dynamic content by type,
 * status messages, feature highlights and the user's check-in space registrations. Unlike the
 * survey calls, these paths have no leading slash, so Retrofit resolves them against the base
 * URL's path rather than the host root. Each space-registration call comes as a pair. One names
 * the user by the X-Id-Token header and its ByUserId twin by X-User-Id, and the caller picks
 * which.
 */
package app.api

import app.network.CacheMaxAge
import app.network.CacheOffline
import app.network.CacheStaleAge
import app.network.NetworkCall
import com.google.gson.JsonObject
import com.velsazo.mijnstucommapp.models.check_in.SpaceRegistration
import com.velsazo.mijnstucommapp.models.content.Content
import com.velsazo.mijnstucommapp.models.content.DynamicContent
import com.velsazo.mijnstucommapp.models.messaging.StatusMessage
import com.velsazo.mijnstucommapp.models.whats_new.FeatureHighlight
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * The Terra backend: content, dynamic content, status messages and check-in space registrations.
 * Space registrations identify the user by the id token (backend 1.41.0 and later) or, before
 * that, by the hashed user id.
 */
interface TerraApi {
    @CacheMaxAge(7200)
    @CacheStaleAge(300)
    @CacheOffline
    @GET("content/{contentId}")
    fun getContent(@Path("contentId") contentId: Int): NetworkCall<Content>

    @CacheMaxAge(7200)
    @CacheStaleAge(300)
    @CacheOffline
    @GET("dynamic-content/{type}")
    fun getDynamicContent(@Path("type") type: String): NetworkCall<List<DynamicContent>>

    /**
     * Carries none of the cache annotations that the content reads have.
     */
    @GET("status-messages/{dataIndicator}")
    fun getStatusMessage(@Path("dataIndicator") dataIndicator: Int): NetworkCall<StatusMessage>

    @CacheMaxAge(7200)
    @CacheStaleAge(300)
    @CacheOffline
    @GET("space-registrations")
    fun getSpaceRegistrations(@Header("X-Id-Token") idToken: String): NetworkCall<List<SpaceRegistration>>

    @CacheMaxAge(7200)
    @CacheStaleAge(300)
    @CacheOffline
    @GET("space-registrations")
    fun getSpaceRegistrationsByUserId(@Header("X-User-Id") userId: String): NetworkCall<List<SpaceRegistration>>

    /**
     * Despite its name this is a POST that sends the space as the JSON body and reads the reply as
     * a SpaceRegistration.
     */
    @POST("space-registrations")
    fun fetchSpaceRegistration(@Header("X-Id-Token") idToken: String, @Body space: JsonObject): NetworkCall<SpaceRegistration>

    @POST("space-registrations")
    fun fetchSpaceRegistrationByUserId(@Header("X-User-Id") userId: String, @Body space: JsonObject): NetworkCall<SpaceRegistration>

    /**
     * Registers the space, or unregisters it when it is registered already.
     */
    @PUT("space-registrations/{spaceId}")
    fun updateSpaceRegistration(@Header("X-Id-Token") idToken: String, @Path("spaceId") spaceId: String): NetworkCall<Void>

    /**
     * Twin of updateSpaceRegistration; the reply is read as no body, hence Void.
     */
    @PUT("space-registrations/{spaceId}")
    fun updateSpaceRegistrationByUserId(@Header("X-User-Id") userId: String, @Path("spaceId") spaceId: String): NetworkCall<Void>

    /**
     * Sends no user header and carries no cache annotations.
     */
    @GET("feature-highlights")
    fun getFeatureHighlights(): NetworkCall<List<FeatureHighlight>>
}
