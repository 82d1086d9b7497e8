/*
 * Mutable test login data; the token and login flag default to null.
 */
package com.velsazo.mijnstucommapp.models.authentication

data class TestingCredentials(
    var username: String = "",
    var password: String = "",
    var accesstoken: String? = null,
    var isLoginNeeded: Boolean? = null
)
