/*
 * Room availability states; Gson reads each lowercase JSON string, and unknown strings become
 * null.
 */
package com.velsazo.mijnstucommapp.models.roomavailability

import com.google.gson.annotations.SerializedName

enum class Availability {
    @SerializedName("available") AVAILABLE,
    @SerializedName("unavailable") UNAVAILABLE,
    @SerializedName("possibly_available") POSSIBLY_AVAILABLE
}
