package com.velsazo.mijnstucommapp.models.check_in

import com.google.gson.annotations.SerializedName

/**
 * A check-in reminder; notificationFrequency is in seconds.
 */
data class CheckInNotificationData(
    val id: Int,
    val title: String?,
    @SerializedName("notification_frequency") val notificationFrequency: Int
)
