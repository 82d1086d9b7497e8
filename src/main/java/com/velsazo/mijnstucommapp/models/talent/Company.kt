/*
 * A company's name, website and logo URL (key logo_url), all nullable, Serializable.
 */
package com.velsazo.mijnstucommapp.models.talent

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Company(
    val name: String?,
    val website: String?,
    @SerializedName("logo_url") val logoUrl: String?
) : Serializable
