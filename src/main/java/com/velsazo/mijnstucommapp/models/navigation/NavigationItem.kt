package com.velsazo.mijnstucommapp.models.navigation

import androidx.annotation.DrawableRes
import androidx.databinding.BaseObservable

/**
 * A bottom-bar or More-menu entry. navId is a destination id, or -1 for web mail; iconRes is its
 * drawable (0 for none). The badge count is changed in place, so bound views are told of the change.
 */
class NavigationItem(
    var navId: Int,
    val moduleKey: String,
    val rootPageId: String? = null,
    @DrawableRes val iconRes: Int = 0
) : BaseObservable() {
    var badgeCount: Int = 0
        set(value) {
            field = value
            notifyChange()
        }
}

/**
 * Dynamic content entries are the ones that carry the root page to open.
 */
val NavigationItem.isDynamicContent: Boolean
    get() = rootPageId != null
