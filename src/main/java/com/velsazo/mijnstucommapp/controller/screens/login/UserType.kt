package com.velsazo.mijnstucommapp.controller.screens.login

/**
 * Who logs in: a student or an external user (a parent).
 */
enum class UserType {
    STUDENT,
    EXTERNAL_USER
}
