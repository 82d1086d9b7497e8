package com.velsazo.mijnstucommapp.views

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar

/**
 * A screen's header: its title (app:title) and a left icon, such as a back chevron, whose click the
 * screen handles.
 */
class CustomHeader(context: Context, attrs: AttributeSet?) : Toolbar(context, attrs) {

    fun setIconLeft(@DrawableRes icon: Int) = setNavigationIcon(icon)

    companion object {
        @JvmStatic
        fun setOnLeftIconClick(header: CustomHeader, action: Runnable) = header.setNavigationOnClickListener { action.run() }

        /**
         * 0 leaves the icon without a description.
         */
        @JvmStatic
        fun setIconLeftContentDescription(header: CustomHeader, @StringRes description: Int) =
            header.setNavigationContentDescription(if (description == 0) null else header.context.getString(description))
    }
}
