package com.velsazo.mijnstucommapp.models.roomavailability

import com.google.gson.annotations.SerializedName

/**
 * A classroom's current status (until when) and next status (from, until), dates in UTC.
 */
data class LocationDetails(
    val name: String?,
    val status: Status?,
    @SerializedName("next_status") val nextStatus: NextStatus?,
    val capacity: Int?
) {
    data class Status(
        val availability: Availability?,
        val until: String?
    )

    data class NextStatus(
        val from: String?,
        val until: String?
    )
}
