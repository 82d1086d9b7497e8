package com.velsazo.mijnstucommapp.models.talent

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A vacancy that matches the talent profile.
 */
data class Match(
    val id: Int?,
    val title: String?,
    val provider: String?,
    @SerializedName("provider_id") val providerId: String?,
    val company: Company?,
    val location: String?,
    @SerializedName("contact_types") val contactTypes: List<IDName>?,
    @SerializedName("apply_url") val applyUrl: String?
) : Serializable
