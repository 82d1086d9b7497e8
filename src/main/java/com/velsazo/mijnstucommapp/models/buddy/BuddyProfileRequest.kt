/*
 * Profile fields to send; only attachment and imageUrl may be null.
 */
package com.velsazo.mijnstucommapp.models.buddy

data class BuddyProfileRequest(
    val name: String,
    val email: String,
    val telephone: String,
    val education: String,
    val hobbies: String,
    val comments: String,
    val attachment: String?,
    val imageUrl: String?
)
