package app.base

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * One row of a detail screen: a title, its text and an icon; markdown text is marked as such.
 */
data class DetailItem(
    @StringRes val title: Int,
    val text: String?,
    @DrawableRes val icon: Int,
    val shouldUseMarkdown: Boolean = false
)
