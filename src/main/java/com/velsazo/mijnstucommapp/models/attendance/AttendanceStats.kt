package com.velsazo.mijnstucommapp.models.attendance

import com.google.gson.annotations.SerializedName

/**
 * Hours (absolute) or shares (relative) of attendance; the absolute stats only carry total and current.
 */
data class AttendanceStats(
    val total: Double = 0.0,
    val min: Double = 0.0,
    val current: Double = 0.0,
    val authorized: Double = 0.0,
    val unauthorized: Double = 0.0,
    @SerializedName("unknown") val unknownValue: Double = 0.0
)
