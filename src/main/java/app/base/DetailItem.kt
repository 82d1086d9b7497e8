package app.base

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * One row of a detail screen: a title (a string resource, or a text from the server), its text and
 * an icon. type 4 is a phone number to dial, 2 an e-mail address to write to, 0 plain text; markdown
 * text is marked as such.
 */
data class DetailItem @JvmOverloads constructor(
    @StringRes val titleResId: Int = 0,
    val text: String? = null,
    @DrawableRes val icon: Int = 0,
    val type: Int = 0,
    val title: String? = null,
    val shouldUseMarkdown: Boolean = false
) {
    constructor(title: String?, text: String?, @DrawableRes icon: Int) : this(0, text, icon, 0, title)
}
