package com.velsazo.mijnstucommapp.views

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView

/**
 * A NestedScrollView whose content scrolls under a header; the content starts below a spacer.
 */
class NestedScrollViewWithTransparentHeader(context: Context, attrs: AttributeSet?) : NestedScrollView(context, attrs)
