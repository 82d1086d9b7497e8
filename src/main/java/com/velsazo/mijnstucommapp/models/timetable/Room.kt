/*
 * A room and its beacons; equality compares the beacons array by reference.
 */
package com.velsazo.mijnstucommapp.models.timetable

import com.velsazo.mijnstucommapp.models.presenceregistration.Beacon
import java.io.Serializable

data class Room(
    val name: String,
    val beacons: Array<Beacon>
) : Serializable
