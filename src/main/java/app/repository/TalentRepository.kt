/*
 * Gathers the talent-matching features: location lookups through the Android Geocoder and the
 * Google Places client, and backend calls for steps, matches, profiles and vacancy contacts. Most
 * backend calls are keyed by a talent hash that getTalentHash derives from the stored student
 * number and a configured token. Results reach callers three ways: LiveData from the base helpers,
 * a Flow from getMatch, or a ResponseCallback that each private deliver method hands the network
 * response to unchanged. Places successes go straight to the caller's listener, while failures are
 * only logged.
 */
package app.repository

import android.location.Address
import android.location.Geocoder
import android.util.SparseArray
import androidx.lifecycle.LiveData
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.RectangularBounds
import com.google.android.libraries.places.api.model.TypeFilter
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse
import com.google.android.libraries.places.api.net.PlacesClient
import com.google.gson.GsonBuilder
import com.velsazo.mijnstucommapp.deserializer.TalentProfileSerializer
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage
import com.velsazo.mijnstucommapp.models.talent.Answer
import com.velsazo.mijnstucommapp.models.talent.Match
import com.velsazo.mijnstucommapp.models.talent.Profile
import com.velsazo.mijnstucommapp.models.talent.Step
import com.velsazo.mijnstucommapp.models.talent.VacancyContact
import kotlinx.coroutines.flow.Flow
import app.util.ConfigStrings
import app.util.CrashReporter
import app.util.ResourcesUtil
import app.util.Sha512Hasher
import app.network.NetworkCallback
import app.network.NetworkResponse
import app.resource.Resource
import app.resource.ResponseCallback
import java.security.NoSuchAlgorithmException
import java.util.Locale

class TalentRepository : BaseFlowRepository() {
    private val logTag = TalentRepository::class.java.simpleName

    /**
     * Asks the Geocoder for at most one address and returns its locality; with no address, or when
     * the lookup throws, the result stays empty and the error is logged.
     */
    fun getCityForLatLng(latLng: LatLng): String {
        var cityName = ""
        val geoCoder = Geocoder(ResourcesUtil.context, Locale.getDefault())

        try {
            // getFromLocation blocks while it resolves the address, so callers should keep this
            // off the main thread.
            val addresses: List<Address>? = geoCoder.getFromLocation(latLng.latitude, latLng.longitude, 1)
            if (addresses != null && addresses.isNotEmpty()) {
                cityName = addresses.first().locality
            }
        } catch (e: Exception) {
            CrashReporter.logError(logTag + "_getCityForLatLng()"
                    + " latLng: " + latLng
                    + " Geocoder: $geoCoder", Throwable(e))
        }

        return cityName
    }

    /**
     * Requests only the LAT_LNG field of the place; placeId and listener must both be non-null, or
     * the !! operators throw a NullPointerException.
     */
    fun fetchPlaceLatLng(placesClient: PlacesClient, placeId: String?, listener: OnSuccessListener<FetchPlaceResponse?>?) {
        val placeFields = listOf(Place.Field.LAT_LNG)
        val request = FetchPlaceRequest.newInstance(placeId!!, placeFields)
        placesClient.fetchPlace(request)
                .addOnSuccessListener(listener!!)
                .addOnFailureListener { e: Exception -> onPlaceLatLngFailure(e) }
    }

    /**
     * Only ApiException failures are logged, together with their status code; any other exception
     * is ignored.
     */
    private fun onPlaceLatLngFailure(e: Exception) {
        if (e is ApiException) {
            val apiException = e
            val statusCode = apiException.statusCode
            CrashReporter.logError(logTag + "_getLatLongForPlace(); error retrieving latlong."
                    + " Statuscode of APIException: " + statusCode + "."
                    + " Message: " + apiException.message, Exception(e))
        }
    }

    /**
     * loadFromLocal is passed through to asLiveDataWithRefresh along with the matches call for
     * this hash.
     */
    fun getSearchMatches(talentHash: String, loadFromLocal: Boolean): LiveData<Resource<List<Match>>> {
        return asLiveDataWithRefresh(getExplorerApi().getMatches(talentHash), loadFromLocal)
    }

    /**
     * step is nullable and passed as-is to getStep; the response reaches the callback unchanged.
     */
    fun fetchStep(type: Int, step: Int?, callback: ResponseCallback<Step>) {
        getExplorerApi().getStep(type, step).enqueue(NetworkCallback { networkResponse -> deliverStepResponse(callback, networkResponse) })
    }

    private fun deliverStepResponse(callback: ResponseCallback<Step>, networkResponse: NetworkResponse<Step>) {
        callback.onResponse(networkResponse)
    }

    /**
     * Hex SHA-512 of the stored student number followed by the configured client token, so one
     * student under one configuration always maps to the same hash. If the digest is unavailable,
     * the error is logged and toString on the null result returns the text null.
     */
    fun getTalentHash(): String {
        val studentNumber = SharedPreferencesLocalStorage.getInstance().studentNumber
        val clientToken = ConfigStrings.terraToken
        var talentHash: String? = null

        try {
            talentHash = Sha512Hasher.sha512Hex(studentNumber + clientToken)
        } catch (e: NoSuchAlgorithmException) {
            CrashReporter.logError(logTag + "_getTalentHash()"
                    + " studentNumber: " + studentNumber, NoSuchAlgorithmException(e))
        }
        return talentHash.toString()
    }

    /**
     * Recomputes the talent hash on every call instead of taking it as a parameter.
     */
    suspend fun getMatch(answersHash: String?): Flow<Resource<Match>> {
        return enqueueNetworkCallFlow(getExplorerApi().getMatch(getTalentHash(), answersHash))
    }

    val isTalentProfileSentToApi: Boolean
        get() = SharedPreferencesLocalStorage.getInstance().isTalentProfileSendToApi

    /**
     * A Gson instance with TalentProfileSerializer registered for Profile turns the hash and the
     * answers in the SparseArray into a JSON tree, which is posted for this hash.
     */
    fun sendTalentProfile(talentHash: String, finalAnswers: SparseArray<List<Answer>>, callback: ResponseCallback<Void>) {
        val talentProfile = Profile(talentHash, finalAnswers)
        val gson = GsonBuilder().registerTypeAdapter(Profile::class.java, TalentProfileSerializer()).create()
        val postProfileData = gson.toJsonTree(talentProfile)

        getExplorerApi().saveTalentProfile(talentHash, postProfileData).enqueue(NetworkCallback { networkResponse -> deliverSaveProfileResponse(callback, networkResponse) })
    }

    private fun deliverSaveProfileResponse(callback: ResponseCallback<Void>, networkResponse: NetworkResponse<Void>?) {
        callback.onResponse(networkResponse)
    }

    fun clearTalentProfileSent() {
        SharedPreferencesLocalStorage.getInstance().removeTalentProfileSendToApi()
    }

    fun markTalentProfileSent() {
        SharedPreferencesLocalStorage.getInstance().setTalentProfileSendToApi()
    }

    /**
     * Sends the same contactVacancy request as sendVacancyContact but exposes the result as
     * LiveData instead of a callback.
     */
    fun observeVacancyContact(talentHash: String, vacancyId: Int, vacancyContact: VacancyContact): LiveData<Resource<Void>> {
        return asLiveData(getExplorerApi().contactVacancy(talentHash,
                vacancyId, convertToJson(vacancyContact)))
    }

    fun sendVacancyContact(talentHash: String, vacancyId: Int, vacancyContact: VacancyContact, callback: ResponseCallback<Void>) {
        getExplorerApi().contactVacancy(talentHash, vacancyId, convertToJson(vacancyContact)).enqueue(NetworkCallback { networkResponse -> deliverVacancyContactResponse(callback, networkResponse) })
    }

    private fun deliverVacancyContactResponse(callback: ResponseCallback<Void>, networkResponse: NetworkResponse<Void>?) {
        callback.onResponse(networkResponse)
    }

    /**
     * Calls the removeTalentProfile endpoint for the hash and forwards the response to the
     * callback.
     */
    fun deleteVacancyContact(talentHash: String, callback: ResponseCallback<Void>) {
        getExplorerApi().removeTalentProfile(talentHash).enqueue(NetworkCallback { networkResponse -> deliverRemoveResponse(callback, networkResponse) })
    }

    private fun deliverRemoveResponse(callback: ResponseCallback<Void>, networkResponse: NetworkResponse<Void>?) {
        callback.onResponse(networkResponse)
    }

    /**
     * A new autocomplete session token is created on each call, so each query is its own session.
     * Results are limited to cities, and the bounds only bias the ranking rather than excluding
     * places outside them.
     */
    fun searchAddressPredictions(placesClient: PlacesClient, searchQuery: String, latLngBounds: LatLngBounds, listener: OnSuccessListener<FindAutocompletePredictionsResponse?>) {
        val token = AutocompleteSessionToken.newInstance()
        val bounds = RectangularBounds.newInstance(latLngBounds)

        val request = FindAutocompletePredictionsRequest.builder()
                .setLocationBias(bounds)
                .setTypeFilter(TypeFilter.CITIES)
                .setSessionToken(token)
                .setQuery(searchQuery)
                .build()

        placesClient.findAutocompletePredictions(request)
                .addOnSuccessListener(listener)
                .addOnFailureListener { e: Exception -> onAutocompleteFailure(e) }
    }

    /**
     * As with place lookups, failures that are not ApiExceptions are not logged.
     */
    private fun onAutocompleteFailure(e: Exception) {
        if (e is ApiException) {
            CrashReporter.logError(logTag + "_getSearchPredictions(); onFailureListener..."
                    + " Message: " + e.message, Exception(e))
        }
    }
}
