package com.velsazo.mijnstucommapp.models.fields

import android.text.Editable
import android.util.Patterns
import androidx.annotation.StringRes

/**
 * A form field's text and the messages to show when it is empty (required) or malformed
 * (invalid; only e-mail addresses and phone numbers are checked for form).
 */
class ValidField(
    fieldValue: Editable?,
    @StringRes private val required: Int? = null,
    @StringRes private val invalid: Int? = null,
    fieldType: Fields
) {
    val textInput: Editable? = fieldValue
    val field: Fields = fieldType

    /**
     * Returns the message to show, or null when the field is valid.
     */
    @StringRes
    fun validate(): Int? {
        val text = textInput?.toString() ?: ""
        if (text.isEmpty()) {
            return required
        }
        val pattern = when (field) {
            Fields.EMAIL -> Patterns.EMAIL_ADDRESS
            Fields.PHONE_NUMBER -> Patterns.PHONE
            else -> return null
        }
        return if (pattern.matcher(text).matches()) null else invalid
    }
}
