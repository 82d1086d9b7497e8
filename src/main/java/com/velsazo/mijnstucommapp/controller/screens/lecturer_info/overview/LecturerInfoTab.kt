package com.velsazo.mijnstucommapp.controller.screens.lecturer_info.overview

import androidx.annotation.StringRes
import com.velsazo.rocwestbrabant.R

/**
 * A tab of the staff overview: its title and the text shown when its list is empty.
 */
enum class LecturerInfoTab(@StringRes val tabId: Int, @StringRes val placeholderResId: Int) {
    INFO(R.string.lecturer_info_tab_info, R.string.lecturer_info_placeholder_info),
    ABSENT(R.string.lecturer_info_tab_absent, R.string.lecturer_info_placeholder_absent)
}
