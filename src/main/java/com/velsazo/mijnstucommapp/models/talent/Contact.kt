package com.velsazo.mijnstucommapp.models.talent

/**
 * How the student wants to be contacted about a vacancy: the contact type and its value (none
 * for WEB).
 */
data class Contact(
    val type: IDName,
    val value: String?
)
