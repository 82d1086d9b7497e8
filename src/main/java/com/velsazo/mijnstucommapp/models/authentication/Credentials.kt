/*
 * Username and password, both mutable and empty by default.
 */
package com.velsazo.mijnstucommapp.models.authentication

data class Credentials(
    var username: String = "",
    var password: String = ""
)
