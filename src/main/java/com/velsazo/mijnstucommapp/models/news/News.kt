/*
 * A news item Gson maps from snake_case keys; image and dates are nullable, and Serializable lets
 * it go in a Bundle.
 */
package com.velsazo.mijnstucommapp.models.news

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class News(
    val id: Int,
    val title: String,
    @SerializedName("sub_title") val subTitle: String,
    @SerializedName("image_url") val imageUrl: String?,
    @SerializedName("date_published") val datePublished: String?,
    @SerializedName("date_updated") val dateUpdated: String?
) : Serializable
