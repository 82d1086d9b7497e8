package app.base

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * One row of a detail screen: a title, its text and an icon.
 */
data class DetailItem(@StringRes val title: Int, val text: String?, @DrawableRes val icon: Int)
