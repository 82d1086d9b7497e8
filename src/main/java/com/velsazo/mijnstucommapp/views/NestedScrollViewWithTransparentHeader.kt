package com.velsazo.mijnstucommapp.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.widget.NestedScrollView

/**
 * A NestedScrollView whose content scrolls under a header; the content starts below a spacer.
 */
class NestedScrollViewWithTransparentHeader(context: Context, attrs: AttributeSet?) : NestedScrollView(context, attrs) {

    /**
     * The spacer's height: the content starts that far down, and touches on the spacer go to the
     * header beneath it.
     */
    fun setTransparentHeaderHeight(height: Int) {
        setPadding(paddingLeft, height, paddingRight, paddingBottom)
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN && event.y + scrollY < paddingTop) {
            return false
        }
        return super.dispatchTouchEvent(event)
    }
}
