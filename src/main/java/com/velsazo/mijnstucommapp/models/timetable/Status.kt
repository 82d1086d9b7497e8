package com.velsazo.mijnstucommapp.models.timetable

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import com.google.gson.annotations.SerializedName
import com.velsazo.rocwestbrabant.R

/**
 * The status of a timetable event, with the text and colour of its status chip.
 */
enum class Status(@StringRes val stringResId: Int, @ColorRes val colorResId: Int) {
    @SerializedName("cancelled") CANCELLED(R.string.timetable_status_cancelled, R.color.timetable_status_cancelled),
    @SerializedName("changed") CHANGED(R.string.timetable_status_changed, R.color.timetable_status_changed)
}
