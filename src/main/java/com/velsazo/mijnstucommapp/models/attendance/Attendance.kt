/*
 * Attendance figures as Gson reads them: relative and absolute stats plus the course entries.
 */
package com.velsazo.mijnstucommapp.models.attendance

import com.google.gson.annotations.SerializedName

data class Attendance(
    @SerializedName("relative_stats") val relativeStats: AttendanceStats?,
    @SerializedName("absolute_stats") val absoluteStats: AttendanceStats,
    val courses: List<AttendanceInfo>?
)
