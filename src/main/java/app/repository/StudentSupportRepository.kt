/*
 * Loads support categories and existing issues, and submits a new issue as a multipart request to
 * the explorer API. The submit result is passed unchanged to the caller's ResponseCallback rather
 * than wrapped in LiveData.
 */
package app.repository

import com.velsazo.mijnstucommapp.models.student_support.Category
import com.velsazo.mijnstucommapp.models.student_support.Issue
import com.velsazo.mijnstucommapp.models.student_support.IssueRequestModel
import androidx.lifecycle.MutableLiveData
import app.network.NetworkResponse
import app.resource.Resource
import app.resource.ResponseCallback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File

class StudentSupportRepository : BaseRepository() {

    fun getCategories(forced: Boolean): MutableLiveData<Resource<List<Category>>> {
        return enqueueNetworkCall(explorerApi.getSupportCategories(), forced)
    }

    fun getIssues(forced: Boolean): MutableLiveData<Resource<List<Issue>>> {
        return enqueueNetworkCall(explorerApi.getSupportIssues(), forced)
    }

    fun submitIssue(issueRequestModel: IssueRequestModel, callback: ResponseCallback<Void>) {
        // The title, description and category id are each sent as separate text/plain parts.
        val textType = "text/plain".toMediaTypeOrNull()
        val mediaType = "multipart/form-data".toMediaTypeOrNull()
        val title = issueRequestModel.title.toRequestBody(textType)
        val description = issueRequestModel.description.toRequestBody(textType)
        val categoryId = issueRequestModel.categoryId.toRequestBody(textType)

        var attachmentPart: MultipartBody.Part? = null
        // The attachment is a file path. When it is empty, attachmentPart stays null and the issue
        // is submitted without a file. Otherwise the file becomes a part named "attachments" that
        // carries its own file name.
        if (issueRequestModel.attachment.isNotEmpty()) {
            val file = File(issueRequestModel.attachment)
            val attachmentBody = file.asRequestBody(mediaType)

            attachmentPart = MultipartBody.Part.createFormData("attachments", file.name, attachmentBody)
        }

        // The callback receives the raw NetworkResponse, so the caller must check it for success
        // or error.
        explorerApi.createSupportIssue(title, description, categoryId, attachmentPart).enqueue({ networkResponse -> this.onIssueSubmitResponse(callback, networkResponse) })
    }

    private fun onIssueSubmitResponse(callback: ResponseCallback<Void>, networkResponse: NetworkResponse<Void>) {
        callback.onResponse(networkResponse)
    }
}
