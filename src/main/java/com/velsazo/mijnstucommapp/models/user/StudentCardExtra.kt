/*
 * One titled extra row of a study programme; both fields nullable.
 */
package com.velsazo.mijnstucommapp.models.user

data class StudentCardExtra(
    val title: String?,
    val value: String?
)
