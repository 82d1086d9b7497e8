package com.velsazo.mijnstucommapp.controller.screens.login

import app.util.ResourcesUtil
import com.velsazo.rocwestbrabant.R

/**
 * Enum representing different types of login dialogs with associated resource IDs.
 *
 * @property titleRes The resource ID for the dialog title.
 * @property messageRes The resource ID for the dialog message.
 * @property labelRes The resource ID for the label to be inserted in the message and title.
 * @property buttonRes The resource ID for the button text.
 */
enum class LoginDialogType(
    private val titleRes: Int,
    private val messageRes: Int,
    private val labelRes: Int,
    private val buttonRes: Int
) {

    /**
     * Dialog type for student login.
     */
    STUDENT(
        R.string.dialog_login_title,
        R.string.dialog_login_message,
        R.string.username,
        R.string.dialog_close
    ),

    /**
     * Dialog type for external user login.
     */
    EXTERNAL_USER(
        R.string.dialog_parent_login_title,
        R.string.dialog_parent_login_message,
        R.string.username,
        R.string.dialog_close
    ),

    /**
     * Dialog type for login attempts by external users that are not allowed.
     */
    LOGIN_AS_EXTERNAL_USER_NOT_ALLOWED(
        R.string.dialog_external_user_login_not_allowed_title,
        R.string.dialog_external_user_login_not_allowed_message,
        R.string.username,
        R.string.dialog_close
    ),

    /**
     * Dialog type for HTTP 5xx error during login.
     */
    HTTP_5XX_ERROR(
        R.string.dialog_http_5xx_login_title,
        R.string.dialog_http_5xx_login_message,
        R.string.username,
        R.string.dialog_close
    ),

    /**
     * Dialog type for general login errors.
     */
    GENERAL_ERROR(
        R.string.dialog_login_title_general_error_message,
        R.string.dialog_login_general_error_message,
        R.string.empty,
        R.string.dialog_close
    );

    /**
     * Retrieves the button text for the dialog.
     *
     * @return The localized button text string.
     */
    fun getButtonText(): String {
        return ResourcesUtil.getString(buttonRes)
    }

    /**
     * Retrieves the formatted message for the dialog.
     *
     * @return The formatted message string, including the label.
     */
    fun getMessage(): String {
        // The message resource is a format string, and the label is its argument. A literal
        // percent sign in the text must be written as %%, or String.format throws. Extra arguments
        // are ignored when the text has no placeholder.
        return String.format(ResourcesUtil.getString(messageRes), ResourcesUtil.getString(labelRes))
    }

    /**
     * Retrieves the formatted title for the dialog.
     *
     * @return The formatted title string, including the label.
     */
    fun getTitle(): String {
        // Same formatting rules as getMessage: the label is passed to the title's format string.
        return String.format(ResourcesUtil.getString(titleRes), ResourcesUtil.getString(labelRes))
    }
}
