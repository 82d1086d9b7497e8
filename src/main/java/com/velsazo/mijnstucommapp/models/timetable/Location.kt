package com.velsazo.mijnstucommapp.models.timetable

import java.io.Serializable

/**
 * A building and the rooms of an event in it.
 */
data class Location(
    val name: String,
    val rooms: Array<Room>
) : Serializable
