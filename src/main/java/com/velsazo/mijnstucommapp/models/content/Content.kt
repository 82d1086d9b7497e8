/*
 * A title and description, either of which may be missing.
 */
package com.velsazo.mijnstucommapp.models.content

data class Content(
    val title: String?,
    val description: String?
)
