package com.velsazo.mijnstucommapp.controller.screens.student_support.detail

/**
 * Status of a support issue; key is the student_support setting holding its indicator colour.
 */
enum class StudentSupportStatus(val key: String) {
    UNKNOWN("unknown")
}
