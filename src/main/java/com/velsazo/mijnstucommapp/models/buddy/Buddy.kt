/*
 * A buddy's id and profile; Serializable, like its profile, so it can travel in a Bundle.
 */
package com.velsazo.mijnstucommapp.models.buddy

import java.io.Serializable

data class Buddy(
    val id: Int,
    val profile: BuddyProfile
) : Serializable
