/*
 * Registers, fetches and unregisters space check-ins against the Terra API, choosing the endpoint
 * family from the stored backend version. From 1.41.0 on, requests carry the stored id token.
 * Older backends get the ByUserId endpoints, keyed by a hash of the student number and the Terra
 * client token. All identity values are read fresh from SharedPreferencesLocalStorage on every
 * access, so a new login takes effect on the next call.
 */
package app.repository

import com.velsazo.mijnstucommapp.models.check_in.SpaceRegistration
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage
import app.network.NetworkCall
import app.network.NetworkResponse
import app.util.ConfigStrings
import app.util.CrashReporter
import app.util.Sha512Hasher
import com.velsazo.mijnstucommapp.models.authentication.BackendVersion
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import app.resource.Resource
import java.security.NoSuchAlgorithmException

class SpaceRegistrationRepository : BaseRepository() {

    private val idToken: String
        get() = SharedPreferencesLocalStorage.getInstance().idToken

    /**
     * This is the SHA-512 hex digest of studentNumber immediately followed by terraToken. If
     * SHA-512 is unavailable, the error is logged with the student number and an empty string is
     * returned.
     */
    private val xUserId: String
        get() {
            val studentNumber = SharedPreferencesLocalStorage.getInstance().studentNumber
            val clientToken = ConfigStrings.terraToken
            try {
                return Sha512Hasher.sha512Hex(studentNumber + clientToken)
            } catch (e: NoSuchAlgorithmException) {

                CrashReporter.logError(tag + "_getXUserId() studentNumber: " + studentNumber, NoSuchAlgorithmException(e))
            }

            return ""
        }

    private val backendVersion: BackendVersion
        get() = BackendVersion(SharedPreferencesLocalStorage.getInstance().backendVersion, BackendVersion.Type.NPM)

    /**
     * For example, a stored version of 1.40.9 gives false and selects the ByUserId endpoints,
     * while 1.41.0 gives true.
     */
    private val isNewApiVersion: Boolean
        get() = backendVersion.isAtLeast(BackendVersion("1.41.0"))

    fun registerSpace(spaceRegistration: SpaceRegistration) {
        // The !! throws a NullPointerException when the registration has no space. The call is
        // then enqueued and its response handed to onSpaceRegistered, which does nothing with it.
        val call = if (isNewApiVersion)
            terraApi.updateSpaceRegistration(idToken, spaceRegistration.space!!.id.toString())
        else
            terraApi.updateSpaceRegistrationByUserId(xUserId, spaceRegistration.space!!.id.toString())

        call.enqueue { onSpaceRegistered(it) }
    }

    fun registerSpaceAsync(spaceRegistration: SpaceRegistration): MutableLiveData<Resource<Void>> {
        val call = if (isNewApiVersion)
            terraApi.updateSpaceRegistration(idToken, spaceRegistration.space!!.id.toString())
        else
            terraApi.updateSpaceRegistrationByUserId(xUserId, spaceRegistration.space!!.id.toString())

        return enqueueNetworkCall(call)
    }

    private fun onSpaceRegistered(response: NetworkResponse<Void>) {
    }

    fun getSpaceRegistrations(forced: Boolean): MutableLiveData<Resource<List<SpaceRegistration>>> {
        val call = if (isNewApiVersion)
            terraApi.getSpaceRegistrations(idToken)
        else
            terraApi.getSpaceRegistrationsByUserId(xUserId)

        return enqueueNetworkCall(call, forced)
    }

    /**
     * The space id is everything after the last '/', so "a/spaces/42" gives "42". A string without
     * '/' gives lastIndexOf -1, start index 0, and is used whole. It is sent as {"space_id": id}.
     */
    fun getSpaceRegistration(url: String): MutableLiveData<Resource<SpaceRegistration>> {
        val spaceId = url.substring(url.lastIndexOf('/') + 1)

        val jsonObject = JsonObject()
        jsonObject.addProperty("space_id", spaceId)
        val call = if (isNewApiVersion)
            terraApi.fetchSpaceRegistration(idToken, jsonObject)
        else
            terraApi.fetchSpaceRegistrationByUserId(xUserId, jsonObject)

        return enqueueNetworkCall(call)
    }

    fun unregisterSpace(url: String): MutableLiveData<Resource<Void>> {
        val spaceId = url.substring(url.lastIndexOf('/') + 1)

        val call: NetworkCall<Void>
        if (isNewApiVersion) {
            call = terraApi.updateSpaceRegistration(idToken, spaceId)
        } else {
            call = terraApi.updateSpaceRegistrationByUserId(xUserId, spaceId)
        }

        return enqueueNetworkCall(call)
    }
}
