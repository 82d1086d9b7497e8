/*
 * A mark with long and short names, type and dates, all nullable; Gson maps its snake_case keys.
 */
package com.velsazo.mijnstucommapp.models.results

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Result(
    @SerializedName("long_name") val longName: String?,
    @SerializedName("short_name") val shortName: String?,
    val type: String?,
    val mark: String?,
    @SerializedName("mutation_date") val mutationDate: String?,
    @SerializedName("test_date") val testDate: String?
) : Serializable
