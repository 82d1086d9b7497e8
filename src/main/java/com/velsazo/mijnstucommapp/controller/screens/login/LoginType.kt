package com.velsazo.mijnstucommapp.controller.screens.login

/**
 * How a user logs in; the login module's "type" setting, upper-cased, names the constant.
 */
enum class LoginType {
    LDAP,
    MSAL,
    DEMO,
    OAUTH,
    SURFCONEXT
}
