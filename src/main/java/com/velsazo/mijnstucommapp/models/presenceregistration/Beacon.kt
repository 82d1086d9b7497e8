package com.velsazo.mijnstucommapp.models.presenceregistration

import java.io.Serializable

/**
 * A beacon in a room: its UUID string, with major and minor as decimal strings.
 */
data class Beacon(
    val uuid: String,
    val major: String?,
    val minor: String?
) : Serializable
