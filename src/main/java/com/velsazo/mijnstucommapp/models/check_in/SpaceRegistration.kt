/*
 * A registration in a space. The space and its notification frequency may both be absent, and Gson
 * maps notification_frequency by its key.
 */
package com.velsazo.mijnstucommapp.models.check_in

import com.google.gson.annotations.SerializedName

data class SpaceRegistration(
    val id: Int,
    val space: Space?
) {
    /**
     * notificationFrequency is in seconds.
     */
    data class Space(
        val id: Int,
        val title: String?,
        @SerializedName("notification_frequency") val notificationFrequency: Int?
    )
}
