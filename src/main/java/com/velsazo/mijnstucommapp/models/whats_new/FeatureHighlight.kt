package com.velsazo.mijnstucommapp.models.whats_new

import java.io.Serializable

/**
 * A new feature shown once on the What's new screen.
 */
data class FeatureHighlight(
    val id: Int,
    val title: String?,
    val description: String?
) : Serializable
