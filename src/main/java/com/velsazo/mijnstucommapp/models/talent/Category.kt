package com.velsazo.mijnstucommapp.models.talent

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.velsazo.rocwestbrabant.R

/**
 * The category of a talent wizard step, with its icon and colour.
 */
enum class Category(@DrawableRes val icon: Int, @ColorRes val color: Int) {
    EDUCATION(R.drawable.ic_talent_education, R.color.talent_education),
    INTERESTS(R.drawable.ic_talent_interests, R.color.talent_interests),
    JOB(R.drawable.ic_talent_job, R.color.talent_job),
    LANGUAGE(R.drawable.ic_talent_language, R.color.talent_language)
}
