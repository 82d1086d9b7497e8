package com.velsazo.mijnstucommapp.models.roomavailability

import java.io.Serializable

/**
 * A classroom found by name; passed on to the detail screen.
 */
data class RoomNameAndId(
    val id: String,
    val name: String?
) : Serializable
