/*
 * Keeps the state of the buddy profile form. A mediator copies the repository's buddyProfile
 * stream into profile, field edits change that profile object, formValid is recomputed after each
 * edit, and submitProfile sends the result. Attachments are handled through single-shot events:
 * the dialog fires the camera or gallery events, the view reports back through the permission and
 * camera callbacks, and onAttachmentCaptured stores the captured file. Field edits need a non-null
 * profile, and updateProfile provides one once a response-status emission arrives.
 */
package com.velsazo.mijnstucommapp.controller.screens.buddy.master

import android.util.Patterns
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import app.repository.BuddyRepository
import com.velsazo.mijnstucommapp.models.buddy.BuddyProfile
import com.velsazo.mijnstucommapp.models.buddy.BuddyProfileRequest
import com.velsazo.mijnstucommapp.models.fields.Fields
import com.velsazo.mijnstucommapp.models.fields.ValidField
import com.velsazo.rocwestbrabant.R
import java.io.File
import app.util.ResourcesUtil
import app.util.ViewUtils
import app.dialog.ModalDialogBuilder
import app.resource.ErrorType
import app.resource.Resource
import app.livedata.SingleLiveEvent
import app.base.BaseViewModel

class BuddyProfileViewModel : BaseViewModel() {
    /**
     * Each instance creates its own repository, which supplies the profile stream, the
     * pending-send flag and the submit call.
     */
    private val repository: BuddyRepository = BuddyRepository()

    /**
     * cameraEvent and galleryEvent answer the dialog's choices, cameraPermissionEvent follows
     * onCameraAvailable, and cameraIntentEvent and openGalleryEvent follow granted permissions.
     */
    val openGalleryEvent: SingleLiveEvent<Any> = SingleLiveEvent()
    val cameraIntentEvent: SingleLiveEvent<Any> = SingleLiveEvent()
    val cameraEvent: SingleLiveEvent<Any> = SingleLiveEvent()
    val galleryEvent: SingleLiveEvent<Any> = SingleLiveEvent()
    val cameraPermissionEvent: SingleLiveEvent<Any> = SingleLiveEvent()

    /**
     * Becomes true when a stored profile loads or a submit succeeds, and false when an empty
     * profile is substituted.
     */
    val isEditing: MutableLiveData<Boolean> = MutableLiveData(false)
    val formValid: MutableLiveData<Boolean> = MutableLiveData(false)
    val hasAttachment: MutableLiveData<Boolean> = MutableLiveData(false)
    /**
     * Exposed as MutableLiveData, so direct writes to profile.value and emissions from the
     * repository source both land in the same holder.
     */
    private val profileMediator: MediatorLiveData<BuddyProfile> = MediatorLiveData()
    val profile: MutableLiveData<BuddyProfile>
        get() = profileMediator

    /**
     * Subscribing here starts loading as soon as the view model exists, although the source only
     * delivers values while the mediator has an active observer.
     */
    init {
        observeProfile()
    }

    /** The menu item this screen belongs to: the config's buddy_profile module. */
    fun navItem(): Int = R.id.buddy_profile

    private fun observeProfile() {
        // Set before any emission arrives; updateProfile then resets it on every resource.
        isLoading.value = true

        profileMediator.addSource(repository.buddyProfile) { updateProfile(it) }
    }

    private fun updateProfile(resource: Resource<BuddyProfile?>) {
        // Loading stays true only while the status is LOADING, and any other status clears it.
        isLoading.value = resource.status == ErrorType.LOADING

        if (resource.hasData()) {
            profile.value = resource.data
            isEditing.value = true
            // A blank imageUrl with an attachment of "/a.jpg" gives true, while a null attachment
            // with a blank imageUrl gives false.
            hasAttachment.value =
                !resource.data?.imageUrl.isNullOrBlank() || !resource.data?.attachment.isNullOrBlank()
        } else if (resource.status == ErrorType.RESPONSE) {
            // On error, or without a stored profile (204), an empty profile is substituted. Without
            // it, onFieldChanged would drop edits because profile.value would stay null.
            profile.value = BuddyProfile()
            isEditing.value = false
        }

        // Only response-status emissions recompute validity, so other statuses leave formValid
        // unchanged even when they carry data.
        if (resource.status == ErrorType.RESPONSE) {
            updateFormValid()
        }
    }

    // Phone numbers need at least 10 characters; comments and hobbies are capped at 500 and 255.
    private fun updateFormValid() {
        // Without a profile the method returns early, and formValid keeps its last value, which
        // starts as false.
        val updatedProfile: BuddyProfile = profile.value ?: return

        val name: String? = updatedProfile.name
        val email: String? = updatedProfile.email
        val phone: String? = updatedProfile.telephone
        val education: String? = updatedProfile.education

        // A nine-character phone number fails, and so does an email that doesn't match Android's
        // EMAIL_ADDRESS pattern. Null comments and hobbies count as length 0.
        formValid.value =
            !name.isNullOrBlank() && !email.isNullOrBlank() && !phone.isNullOrBlank() && phone.length >= 10
                    && !education.isNullOrBlank() && Patterns.EMAIL_ADDRESS.matcher(updatedProfile.email.toString()).matches() && (updatedProfile.comments?.length ?: 0) <= 500 && (updatedProfile.hobbies?.length ?: 0) <= 255
    }

    fun submitProfile() {
        // Validity is recomputed first, so an invalid form returns here without sending anything
        // or showing a message.
        updateFormValid()
        if (formValid.value == true) {
            isLoading.value = true

            val updatedProfile: BuddyProfile? = profile.value

            // Null text fields are sent as empty strings, while attachment and imageUrl are passed
            // through as they are.
            val request: BuddyProfileRequest = BuddyProfileRequest(
                updatedProfile?.name ?: "",
                updatedProfile?.email ?: "",
                updatedProfile?.telephone ?: "",
                updatedProfile?.education ?: "",
                updatedProfile?.hobbies ?: "",
                updatedProfile?.comments ?: "",
                updatedProfile?.attachment,
                updatedProfile?.imageUrl
            )

            // The current pending-send flag goes along with the request. Success needs both a null
            // error and non-null data, so a null result counts as a failure. Only on success is
            // the profile marked as sent.
            repository.createBuddyProfile(request, repository.isBuddyProfilePendingSend()) {
                if (it?.error == null && it?.data != null) {
                    isLoading.value = false
                    isEditing.value = true
                    repository.markBuddyProfileSendToApi()

                    ViewUtils.showToast(message = ResourcesUtil.getString(R.string.buddy_profile_toast_successfully_added))
                } else {
                    isLoading.value = false
                    ViewUtils.showToast(message = ResourcesUtil.getString(R.string.buddy_profile_toast_error_profile))
                }
            }
        }
    }

    /**
     * Camera is the positive choice and gallery the negative one. The remove-photo option appears
     * only while hasAttachment is true, and the builder is handed to the dialog destination under
     * the key "modal_dialog".
     */
    fun showAttachmentDialog() {
        val modalDialogBuilder: ModalDialogBuilder = ModalDialogBuilder()
        modalDialogBuilder.setCancelable(true)
        modalDialogBuilder.setTitle(R.string.buddy_profile_overlay_attachment_dialog_title)
        modalDialogBuilder.setDescription(R.string.buddy_profile_overlay_attachment_dialog_description)
        modalDialogBuilder.setPositiveButton(R.string.buddy_profile_use_camera)
        modalDialogBuilder.setPositiveAction { onCameraClicked() }
        modalDialogBuilder.setNegativeButton(R.string.buddy_profile_use_gallery)
        modalDialogBuilder.setNegativeAction { onGalleryClicked() }

        if (hasAttachment.value == true) {
            modalDialogBuilder.setNeutralText(R.string.buddy_profile_remove_photo)
            modalDialogBuilder.setNeutralEnabled(true)
            modalDialogBuilder.setNeutralAction { onRemovePhotoClicked() }
        }

        navigate(R.id.ModalDialog, key = "modal_dialog", value = modalDialogBuilder)
    }

    private fun onCameraClicked() {
        cameraEvent.call()
    }

    private fun onGalleryClicked() {
        galleryEvent.call()
    }

    private fun onRemovePhotoClicked() {
        clearAttachment()
    }

    /**
     * Both fields are cleared on the held object without reassigning profile.value, so only
     * hasAttachment observers receive a new value.
     */
    private fun clearAttachment() {
        profile.value?.attachment = null
        profile.value?.imageUrl = null
        hasAttachment.value = false
    }

    fun onCameraPermissionDenied() {
        // Camera and storage problems are reported as string resource ids through errorMessage.
        errorMessage.value = R.string.student_support_report_issue_camera_permission_not_granted
    }

    fun onCameraPermissionGranted() {
        cameraIntentEvent.call()
    }

    fun onCameraAvailable() {
        cameraPermissionEvent.call()
    }

    fun onNoCamera() {
        errorMessage.value = R.string.student_support_report_issue_has_no_camera
    }

    fun onAttachmentCaptured(file: File) {
        // The absolute path becomes the attachment, and imageUrl is left as it was. When
        // profile.value is null the path is dropped, but hasAttachment still becomes true.
        profile.value?.attachment = file.absolutePath
        hasAttachment.value = true
    }

    fun onStoragePermissionDenied() {
        errorMessage.value = R.string.student_support_report_issue_storage_permission_not_granted
    }

    fun onStoragePermissionGranted() {
        openGalleryEvent.call()
    }

    /**
     * Known fields are written onto the current profile object; any other field returns early
     * without revalidating.
     */
    fun onFieldChanged(validField: ValidField) {
        val updatedProfile: BuddyProfile? = profile.value

        when (validField.field) {
            Fields.NAME -> updatedProfile?.name = validField.textInput.toString()
            Fields.EMAIL -> updatedProfile?.email = validField.textInput.toString()
            Fields.PHONE_NUMBER -> updatedProfile?.telephone = validField.textInput.toString()
            Fields.EDUCATION -> updatedProfile?.education = validField.textInput.toString()
            Fields.HOBBIES -> updatedProfile?.hobbies = validField.textInput.toString()
            Fields.COMMENTS -> updatedProfile?.comments = validField.textInput.toString()
            else -> return
        }

        // The same object is reassigned so that profile observers are notified of the in-place
        // change.
        profile.value = updatedProfile

        updateFormValid()
    }
}
