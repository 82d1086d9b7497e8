package com.velsazo.mijnstucommapp.models.attendance

import com.google.gson.annotations.SerializedName

/**
 * One absence; type 2 is unauthorized.
 */
data class AttendanceInfo(
    val description: String?,
    val type: Int?,
    @SerializedName("start_date") val startDate: String?,
    @SerializedName("end_date") val endDate: String?
)
