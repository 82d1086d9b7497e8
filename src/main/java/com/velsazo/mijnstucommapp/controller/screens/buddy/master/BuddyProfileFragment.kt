/*
 * Shows the buddy profile form, checks its text fields when they lose focus, and lets the user
 * attach a profile picture from the camera or the gallery. The picture flow is driven by view
 * model events: the fragment answers each one by checking camera hardware, checking or requesting
 * a permission, or starting the camera or picker activity. It then reports each outcome back
 * through the view model's callbacks. Answers from the system come in through onActivityResult and
 * onRequestPermissionsResult, which route them by the request codes in the companion object. A
 * returned bitmap is shown with rounded corners, then downscaled and written as a PNG into the
 * app's files directory, and that File is passed to the view model.
 */
package com.velsazo.mijnstucommapp.controller.screens.buddy.master

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import app.base.BaseFragment
import app.binding.BuddyProfileBinding
import app.util.DateTimeUtils
import app.util.ViewUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.textfield.TextInputEditText
import com.velsazo.mijnstucommapp.models.fields.Fields
import com.velsazo.mijnstucommapp.models.fields.ValidField
import com.velsazo.rocwestbrabant.R
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream

/**
 * Binding, viewModel and its logger come from BaseFragment, which this class configures through
 * its type arguments and getLayoutId.
 */
@SuppressLint("CheckResult")
class BuddyProfileFragment :
    BaseFragment<BuddyProfileBinding, BuddyProfileViewModel>() {

    // region Override
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ViewUtils.setupTouchToHideKeyboard(binding.buddyProfileContent, activity)
        // Both setup calls read binding, so they run here, once the view exists, rather than in an
        // earlier lifecycle callback.
        bindFocusListeners()
        observeViewModel()
        selectNavItem(viewModel.navItem())
    }

    override fun getLayoutId(): Int = R.layout.buddy_profile_fragment

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful camera result that carries extras, or a successful gallery result that
        // carries a URI, yields a bitmap; anything else returns early.
        val bitmap = when {
            requestCode == CAMERA_INTENT_REQUEST_CODE && resultCode == Activity.RESULT_OK && (data?.extras != null) -> {
                val extras = data.extras
                // ACTION_IMAGE_CAPTURE was started without an output URI, so the camera app
                // returns a thumbnail bitmap under the "data" extra.
                extras!!.get(CAMERA_INTENT_DATA_EXTRA) as Bitmap?
            }
            requestCode == GALLERY_INTENT_REQUEST_CODE && resultCode == Activity.RESULT_OK && (data?.data != null) -> {
                getBitmapFromGallery(data)
            }
            else -> {
                // A cancelled camera or picker also lands here, because resultCode is not
                // RESULT_OK, and is logged under the same message.
                val exception = IllegalStateException()
                viewModel.logger.logError(
                    "${tag}_onActivityResult() - unknown requestCode is called: $requestCode",
                    exception
                )
                return
            }
        }

        // CenterCrop runs first, so the image fills the view before its corners are rounded with
        // the dimension resource's radius.
        val options = RequestOptions().transforms(
            CenterCrop(),
            RoundedCorners(
                resources.getDimensionPixelSize(R.dimen.buddy_image_view_corner_radius)
            )
        )

        // The view shows the full bitmap as returned, while saveProfileImage stores a possibly
        // downscaled copy.
        Glide.with(binding.imageBg).load(bitmap).apply(options).into(binding.imageBg)
        saveProfileImage(bitmap)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The request codes 10 and 11 match the ones passed to requestPermissions in
        // requestCameraPermission and requestStoragePermission.
        when (requestCode) {
            CAMERA_PERMISSION_REQUEST_CODE -> handleCameraPermissionResult(permissions, grantResults)
            STORAGE_PERMISSION_REQUEST_CODE -> handleStoragePermissionResult(permissions, grantResults)
            else -> {
                val exception = IllegalStateException()
                viewModel.logger.logError(
                    msg = "${tag}_onRequestPermissionResult() - unknown requestCode is called: $requestCode",
                    exception = exception
                )
            }
        }
    }
    // endregion


    // region Actions
    private fun requestCameraPermission() {
        val context = context

        // If permission is already granted, the view model is told at once; otherwise the system
        // dialog opens and its answer arrives in onRequestPermissionsResult. With no attached
        // context, the dialog path is taken.
        if (context != null && ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
            ==
            PackageManager.PERMISSION_GRANTED
        )
            viewModel.onCameraPermissionGranted()
        else
            requestPermissions(arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_REQUEST_CODE)
    }

    private fun checkCameraAvailability() {
        val context = context

        // Comparing with true turns a null context or package manager into false, so a detached
        // fragment reports that there is no camera.
        val hasCamera = context?.packageManager?.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) == true
        if (hasCamera)
            viewModel.onCameraAvailable()
        else viewModel.onNoCamera()
    }

    private fun requestStoragePermission() {
        val context = context

        // Follows the same check-or-request pattern as the camera, with request code 11.
        if (context != null && ContextCompat.checkSelfPermission(
                context, Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) viewModel.onStoragePermissionGranted()
        else requestPermissions(
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
            STORAGE_PERMISSION_REQUEST_CODE
        )
    }

    /**
     * Opening FileOutputStream creates or truncates the file, so a null bitmap leaves an empty
     * file behind. Errors are logged and not rethrown.
     */
    private fun saveBitmapToFile(bitmap: Bitmap?, file: File) {
        try {
            FileOutputStream(file).use {
                bitmap?.compress(Bitmap.CompressFormat.PNG, 100, it)
            }
        } catch (e: Exception) {
            viewModel.logger.logError(
                "${tag}_createFileForBitmap() while - something went wrong: $e",
                Throwable(e)
            )
        }
    }

    /**
     * A null resource id gives null, which the focus handlers assign to the layout error to clear
     * it.
     */
    private fun getStringOrNull(@StringRes resId: Int?) = resId?.let(::getString)

    private fun saveProfileImage(bitmap: Bitmap?) {
        if (bitmap == null) return

        // The name is the current time in milliseconds, so each save gets a new file in filesDir.
        val fileName = "${DateTimeUtils.now().millis}.png"
        val filePath = "${context?.filesDir?.absolutePath}/$fileName"

        var file = File(filePath)

        try {
            FileOutputStream(file).use { stream ->
                var bitmap = bitmap
                // imageLimit is the longest side in pixels; sizeLimit is in kilobytes.
                var imageLimit = 1000
                val sizeLimit = 1000

                // For example, a 4000×3000 bitmap becomes 1000×750 here, while an 800×600 bitmap
                // is written unscaled.
                if (bitmap.height > imageLimit || bitmap.width > imageLimit) {
                    // scale image
                    bitmap = resize(bitmap, imageLimit)
                }

                // write bitmap to stream
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)

                // shrink the image until the file size (in KB) is at most the sizeLimit
                while ((file.length() / 1024) > sizeLimit) {
                    // Each pass shrinks the longest side by 10 pixels: 1000, then 990, then 980,
                    // and so on, until the file fits. The length uses integer division, so
                    // 1,049,600 bytes counts as 1025 KB and triggers another pass.
                    imageLimit -= 10
                    bitmap = resize(bitmap, imageLimit)

                    // recreate the file variable, because the file size has changed
                    file = File(filePath)
                    // Each pass rewrites the same path through a separate stream.
                    saveBitmapToFile(bitmap, file)
                }

                // notify viewModel that image is saved to file
                viewModel.onAttachmentCaptured(file)
            }
        } catch (e: Exception) {
            // On any exception, the view model is not notified, so no attachment is recorded.
            viewModel.logger.logError(
                "${tag}_createFileForBitmap() - something went wrong: $e",
                Throwable(e)
            )
        }
    }

    /**
     * Returns null when the intent has no URI, when the stream can't be opened, or when
     * BitmapFactory can't decode it.
     */
    private fun getBitmapFromGallery(intent: Intent?): Bitmap? {
        return try {
            val imageUri = intent?.data
            if (imageUri != null) {
                val resolver = context?.contentResolver
                val input = resolver?.openInputStream(imageUri)
                // Only FileNotFoundException is caught; any other exception reaches
                // onActivityResult. A null resolver or stream gives no bitmap. The stream is closed
                // once decoded.
                input?.use { BitmapFactory.decodeStream(it) }
            } else null
        } catch (e: FileNotFoundException) {
            viewModel.logger.logError(
                "${tag}_getBitmapForGalleryRequest() - something went wrong: $e",
                e
            )
            null
        }
    }

    private fun handleCameraPermissionResult(permissions: Array<out String>, grantResults: IntArray) {
        // Only the first permission and the first result are checked. Empty arrays, which come
        // back when the dialog is interrupted, count as a denial.
        if (permissions.any() && permissions.first() == Manifest.permission.CAMERA && grantResults.any() && grantResults.first() == PackageManager.PERMISSION_GRANTED)
            viewModel.onCameraPermissionGranted()
        else viewModel.onCameraPermissionDenied()
    }

    private fun handleStoragePermissionResult(permissions: Array<out String>, grantResults: IntArray) {
        // Same rule as the camera handler, for READ_EXTERNAL_STORAGE.
        if (permissions.any() && permissions.first() == Manifest.permission.READ_EXTERNAL_STORAGE && grantResults.any() && grantResults.first() == PackageManager.PERMISSION_GRANTED)
            viewModel.onStoragePermissionGranted()
        else viewModel.onStoragePermissionDenied()
    }
    // endregion


    // region Setup
    private fun bindFocusListeners() {
        // The fragment is captured here so that each extension handler receives it as an explicit
        // argument inside binding.run.
        val fragment = this
        binding.run {
            // Each handler acts only when its field loses focus. Typing alone triggers no
            // validation and no view model update.
            nameField.setOnFocusChangeListener { v, hasFocus -> fragment.onNameFocusChanged(
                fragment,
                v,
                hasFocus
            ) }
            emailField.setOnFocusChangeListener { v, hasFocus -> fragment.onEmailFocusChanged(
                fragment,
                v,
                hasFocus
            ) }
            telephoneField.setOnFocusChangeListener { v, hasFocus -> fragment.onPhoneFocusChanged(
                fragment,
                v,
                hasFocus
            ) }
            educationField.setOnFocusChangeListener { v, hasFocus -> fragment.onEducationFocusChanged(
                fragment,
                v,
                hasFocus
            ) }
            hobbiesField.setOnFocusChangeListener { v, hasFocus -> fragment.onHobbiesFocusChanged(
                fragment,
                v,
                hasFocus
            ) }
            commentsField.setOnFocusChangeListener { v, hasFocus -> fragment.onCommentsFocusChanged(
                fragment,
                v,
                hasFocus
            ) }
        }
    }

    /**
     * No required or invalid message is given, so the comments field shows no error and is only
     * forwarded to the view model.
     */
    private fun BuddyProfileFragment.onCommentsFocusChanged(
        fragment: BuddyProfileFragment,
        commentsText: View,
        commentsFocus: Boolean
    ) {
        if (!commentsFocus) run {
            val field = ValidField(
                fieldValue = (commentsText as TextInputEditText).editableText,
                fieldType = Fields.COMMENTS
            )

            // notify viewModel
            viewModel.onFieldChanged(field)
        }
    }

    /**
     * Like comments, hobbies carries no messages and is only forwarded.
     */
    private fun BuddyProfileFragment.onHobbiesFocusChanged(
        fragment: BuddyProfileFragment,
        hobbiesText: View,
        hobbiesFocus: Boolean
    ) {
        if (!hobbiesFocus) run {
            val field = ValidField(
                fieldValue = (hobbiesText as TextInputEditText).editableText,
                fieldType = Fields.HOBBIES
            )

            // notify viewModel
            viewModel.onFieldChanged(field)
        }
    }

    /**
     * Only a required message is given, so the one possible error is the missing-input message.
     */
    private fun BuddyProfileFragment.onEducationFocusChanged(
        fragment: BuddyProfileFragment,
        educationText: View,
        educationFocus: Boolean
    ) {
        if (!educationFocus) run {
            val field = ValidField(
                fieldValue = (educationText as TextInputEditText).editableText,
                required = R.string.buddy_profile_education_required,
                fieldType = Fields.EDUCATION
            )

            // validate input and notify view on validation error
            fragment.binding.run {
                // validate returns a string resource id or null. The message is shown under the
                // field, or the error is cleared when it returns null.
                buddyProfileEducationLayout.error = fragment.getStringOrNull(field.validate())
            }

            // notify viewModel
            viewModel.onFieldChanged(field)
        }
    }

    private fun BuddyProfileFragment.onPhoneFocusChanged(
        fragment: BuddyProfileFragment,
        phoneText: View,
        phoneFocus: Boolean
    ) {
        if (!phoneFocus) run {
            // Phone passes both a required and an invalid message, so either resource can come
            // back from validate.
            val field = ValidField(
                fieldValue = (phoneText as TextInputEditText).editableText,
                required = R.string.buddy_profile_telephone_number_required,
                invalid = R.string.buddy_profile_telephone_number_invalid,
                fieldType = Fields.PHONE_NUMBER
            )

            // validate input and notify view on validation error
            fragment.binding.run {
                buddyProfilePhoneNumberLayout.error = fragment.getStringOrNull(field.validate())
            }

            // notify viewModel
            viewModel.onFieldChanged(field)
        }
    }

    private fun BuddyProfileFragment.onEmailFocusChanged(
        fragment: BuddyProfileFragment,
        emailText: View,
        emailFocus: Boolean
    ) {
        if (!emailFocus) run {
            // Email follows the same pattern as phone, with its own required and invalid messages.
            val field = ValidField(
                fieldValue = (emailText as TextInputEditText).editableText,
                required = R.string.buddy_profile_email_required,
                invalid = R.string.buddy_profile_email_invalid,
                fieldType = Fields.EMAIL
            )

            // validate input and notify view on validation error
            fragment.binding.run {
                buddyProfileEmailLayout.error = fragment.getStringOrNull(field.validate())
            }

            // notify viewModel
            viewModel.onFieldChanged(field)
        }
    }

    private fun BuddyProfileFragment.onNameFocusChanged(
        fragment: BuddyProfileFragment,
        nameText: View,
        nameFocus: Boolean
    ) {
        if (!nameFocus) run {
            // Name carries only a required message, like education.
            val field = ValidField(
                fieldValue = (nameText as TextInputEditText).editableText,
                required = R.string.buddy_profile_name_required,
                fieldType = Fields.NAME
            )

            // validate input and notify view on validation error
            fragment.binding.run {
                buddyProfileNameLayout.error = fragment.getStringOrNull(field.validate())
            }

            // notify viewModel
            viewModel.onFieldChanged(field)
        }
    }

    private fun observeViewModel() {
        val fragment = this
        viewModel.apply {
            // The five events are one-way triggers; their payload is ignored. The camera event
            // only checks hardware, the permission event only checks or requests access, and the
            // intent event only starts the camera.
            cameraEvent.observe(fragment) { fragment.onCameraRequested(fragment, it) }
            cameraPermissionEvent.observe(fragment) { fragment.onCameraPermissionRequested(fragment, it) }
            // galleryEvent leads to the storage permission check, while openGalleryEvent starts
            // the picker itself.
            galleryEvent.observe(fragment) { fragment.onStoragePermissionRequested(fragment, it) }
            cameraIntentEvent.observe(fragment) { fragment.onCameraIntentRequested(fragment, it) }
            openGalleryEvent.observe(fragment) { fragment.onGalleryRequested(fragment, it) }
        }

        // This observer is tied to the view's lifecycle, while the events above are tied to the
        // fragment.
        viewModel.hasAttachment.observe(viewLifecycleOwner) { fragment.onImageResetChanged(fragment, it) }
    }

    private fun BuddyProfileFragment.onGalleryRequested(fragment: BuddyProfileFragment, it: Any?) {
        fragment.startGalleryIntent()
    }

    private fun BuddyProfileFragment.onImageResetChanged(
        fragment: BuddyProfileFragment,
        imageResetChanged: Boolean?
    ) {
        // A false value clears the image view; true leaves the current image in place.
        if (!imageResetChanged!!)
            Glide.with(fragment.binding.imageBg).clear(fragment.binding.imageBg)
    }

    private fun BuddyProfileFragment.onCameraRequested(fragment: BuddyProfileFragment, it: Any?) {
        fragment.checkCameraAvailability()
    }

    private fun BuddyProfileFragment.onCameraPermissionRequested(
        fragment: BuddyProfileFragment,
        it: Any?
    ) {
        fragment.requestCameraPermission()
    }

    private fun BuddyProfileFragment.onStoragePermissionRequested(
        fragment: BuddyProfileFragment,
        it: Any?
    ) {
        fragment.requestStoragePermission()
    }

    private fun BuddyProfileFragment.onCameraIntentRequested(fragment: BuddyProfileFragment, it: Any?) {
        fragment.startCameraIntent()
    }

    private fun startCameraIntent() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        @Suppress("DEPRECATION")
        startActivityForResult(intent, CAMERA_INTENT_REQUEST_CODE)
    }

    private fun startGalleryIntent() {
        val intent = Intent(Intent.ACTION_PICK).apply { type = "image/*" }
        @Suppress("DEPRECATION")
        startActivityForResult(
            Intent.createChooser(intent,
                getString(R.string.buddy_profile_overlay_attachment_gallery_chooser_title)), GALLERY_INTENT_REQUEST_CODE
        )
    }
    // endregion


    companion object {
        /**
         * Activity result codes 1 and 2 and permission codes 10 and 11 are kept apart, so each
         * callback can tell its requests apart.
         */
        private const val CAMERA_INTENT_REQUEST_CODE = 1
        private const val GALLERY_INTENT_REQUEST_CODE = 2
        private const val CAMERA_PERMISSION_REQUEST_CODE = 10
        private const val STORAGE_PERMISSION_REQUEST_CODE = 11
        private const val CAMERA_INTENT_DATA_EXTRA = "data"

        // scales the bitmap so that its longest side equals the limit, keeping the aspect ratio
        private fun resize(bitmap: Bitmap?, limit: Int): Bitmap {
            val width = bitmap?.width
            val height = bitmap?.height
            // For 3000×4000, ratio is 0.75, so the else branch gives 750×1000. For 4000×3000,
            // ratio is about 1.33, giving 1000×750.
            val ratio = width!!.toFloat() / height!!.toFloat()

            val newWidth: Int
            val newHeight: Int

            when {
                // A square image has ratio 1 and takes the else branch, becoming limit×limit.
                ratio > 1 -> {
                    newWidth = limit
                    newHeight = (limit / ratio).toInt()
                }
                else -> {
                    newHeight = limit
                    newWidth = (limit * ratio).toInt()
                }
            }

            // The last argument turns on filtering, which smooths the image when it is scaled
            // down.
            return Bitmap.createScaledBitmap(bitmap!!, newWidth, newHeight, true)
        }
    }
}
