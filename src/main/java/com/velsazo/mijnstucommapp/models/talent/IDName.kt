/*
 * An id with its name; AppointmentPreference returns one per preference.
 */
package com.velsazo.mijnstucommapp.models.talent

import java.io.Serializable

data class IDName(
    val id: Int,
    val name: String
) : Serializable
