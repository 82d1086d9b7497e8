package com.velsazo.mijnstucommapp.controller.screens.lecturer_info.overview

enum class LecturerInfoTab {
    INFO,
    ABSENT
}
