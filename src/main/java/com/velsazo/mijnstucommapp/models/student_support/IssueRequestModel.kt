package com.velsazo.mijnstucommapp.models.student_support

/**
 * A new support issue; attachment is a local file path, or "" for none.
 */
data class IssueRequestModel(
    val title: String,
    val description: String,
    val categoryId: String,
    val attachment: String
)
