package com.velsazo.mijnstucommapp.controller.screens.student_card

import androidx.annotation.StringRes
import com.velsazo.rocwestbrabant.R

/**
 * Student-card tabs in tab order; key is the person_identification setting that switches a tab on,
 * titleResId the tab's title.
 */
enum class StudentCardPageType(val key: String, @StringRes val titleResId: Int) {
    STUDENT_CARD("student_card", R.string.student_card_tab_card),
    STUDENT_INFO("student_info", R.string.student_card_tab_info),
    STUDENT_INTERNSHIP("student_internship", R.string.student_card_tab_internship),
    STUDENT_LIBRARY_CARD("student_library_card", R.string.student_card_tab_library_card)
}
