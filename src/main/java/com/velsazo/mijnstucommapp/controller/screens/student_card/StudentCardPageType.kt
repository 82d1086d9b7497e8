package com.velsazo.mijnstucommapp.controller.screens.student_card

/**
 * Student-card tabs in tab order; key is the person_identification setting that switches a tab on.
 */
enum class StudentCardPageType(val key: String) {
    STUDENT_CARD("student_card"),
    STUDENT_INFO("student_info"),
    STUDENT_INTERNSHIP("student_internship"),
    STUDENT_LIBRARY_CARD("student_library_card")
}
