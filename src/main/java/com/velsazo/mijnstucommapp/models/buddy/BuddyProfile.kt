/*
 * A mutable buddy profile with every field optional. Gson maps image_url to imageUrl, and being
 * Serializable lets the profile travel with Buddy in a Bundle.
 */
package com.velsazo.mijnstucommapp.models.buddy

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class BuddyProfile(
    var name: String? = null,
    var email: String? = null,
    var telephone: String? = null,
    var education: String? = null,
    var hobbies: String? = null,
    var comments: String? = null,
    @SerializedName("image_url") var imageUrl: String? = null,
    var attachment: String? = null
) : Serializable
