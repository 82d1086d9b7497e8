/*
 * Gives access to buddy data: the user's buddy, the buddy list and profile, reporting and
 * connecting to buddies, and creating or updating a profile as a multipart upload. Read calls
 * return LiveData from the inherited enqueueNetworkCall. Profile upload and fetching instead hand
 * results to a caller-supplied callback. A flag in SharedPreferencesLocalStorage is set by
 * markBuddyProfileSendToApi, read by isBuddyProfilePendingSend and removed by
 * clearBuddyProfilePendingSend.
 */
package app.repository

import androidx.lifecycle.MutableLiveData
import app.network.NetworkCallback
import app.resource.Resource
import app.resource.ResponseCallback
import com.google.gson.JsonObject
import com.velsazo.mijnstucommapp.models.buddy.Buddy
import com.velsazo.mijnstucommapp.models.buddy.BuddyProfile
import com.velsazo.mijnstucommapp.models.buddy.BuddyProfileRequest
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class BuddyRepository : BaseRepository() {

    fun getMyBuddy(): MutableLiveData<Resource<Buddy>> {
        return enqueueNetworkCall(explorerApi.getMyBuddy())
    }

    fun markBuddyProfileSendToApi() {
        SharedPreferencesLocalStorage.getInstance().setBuddyProfileSendToApi()
    }

    /**
     * This is a getter, not a cached value: every read starts a new request and returns a new
     * LiveData.
     */
    val buddyProfile: MutableLiveData<Resource<BuddyProfile>>
        get() = enqueueNetworkCall(explorerApi.getBuddyProfile())

    fun isBuddyProfilePendingSend(): Boolean {
        return SharedPreferencesLocalStorage.getInstance().isBuddyProfileSendToApi()
    }

    fun clearBuddyProfilePendingSend() {
        SharedPreferencesLocalStorage.getInstance().removeBuddyProfileSendToApi()
    }

    fun reportBuddy(id: Int, description: String): MutableLiveData<Resource<Void>> {
        // The request body is a JSON object with id and description fields.
        val `object` = JsonObject()
        `object`.addProperty("id", id)
        `object`.addProperty("description", description)
        return enqueueNetworkCall(explorerApi.reportBuddy(`object`))
    }

    fun createBuddyProfile(buddyProfileRequest: BuddyProfileRequest, isUpdate: Boolean, callback: ResponseCallback<BuddyProfile>) {

        val plainMediaType = "text/plain".toMediaTypeOrNull()
        val multipartMediaType = "multipart/form-data".toMediaTypeOrNull()

        val name = buddyProfileRequest.name.toRequestBody(plainMediaType)
        val email = buddyProfileRequest.email.toRequestBody(plainMediaType)
        val telephone = buddyProfileRequest.telephone.toRequestBody(plainMediaType)
        val education = buddyProfileRequest.education.toRequestBody(plainMediaType)
        val hobbies = buddyProfileRequest.hobbies.toRequestBody(plainMediaType)
        val comments = buddyProfileRequest.comments.toRequestBody(plainMediaType)
        val imageUrl = buddyProfileRequest.imageUrl
        // Optional image URL part; it stays null when no URL is given.
        var imageUrlPart: RequestBody? = null
        if (imageUrl != null) {
            imageUrlPart = imageUrl.toRequestBody(plainMediaType)
        }
        var imagePart: MultipartBody.Part? = null

        // A file part named image is added only for a non-blank attachment path. The file is not
        // checked here, so a missing file fails only when the body is written.
        if (!buddyProfileRequest.attachment.isNullOrBlank()) {
            val file = File(buddyProfileRequest.attachment)
            val requestFile = file.asRequestBody(multipartMediaType)
            imagePart = MultipartBody.Part.createFormData("image", file.name, requestFile)
        }

        // Only the update call takes imageUrlPart; on create, any image URL in the request is not
        // sent.
        val networkCall = if (isUpdate) explorerApi.updateBuddyProfile(name, email, telephone, education, hobbies, comments, imageUrlPart, imagePart)
                          else explorerApi.createBuddyProfile(name, email, telephone, education, hobbies, comments, imagePart)

        // The response, success or error, goes straight to the callback with no loading state and
        // no error logging.
        networkCall.enqueue({ networkResponse ->
                                callback.onResponse(networkResponse)
                            })
    }

    fun fetchBuddyProfile(callback: NetworkCallback<BuddyProfile>) {
        val networkCall = explorerApi.getBuddyProfile()
        networkCall.enqueue(callback)
    }

    fun connectToBuddy(id: Int): MutableLiveData<Resource<Void>> {
        // The request body is a JSON object holding only the buddy id.
        val `object` = JsonObject()
        `object`.addProperty("id", id)
        val networkCall = explorerApi.createBuddyConnection(`object`)
        return enqueueNetworkCall(networkCall)
    }

    fun getBuddies(isManualRefresh: Boolean): MutableLiveData<Resource<List<Buddy>>> {
        return enqueueNetworkCall(explorerApi.getBuddies(), isManualRefresh)
    }

    companion object
}
