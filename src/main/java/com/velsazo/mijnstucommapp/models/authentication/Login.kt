/*
 * Login response; Gson fills accessToken from the access_token key.
 */
package com.velsazo.mijnstucommapp.models.authentication

import com.google.gson.annotations.SerializedName

data class Login(
    @SerializedName("access_token") val accessToken: String
)
