package com.velsazo.mijnstucommapp.views

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * The room search's list: a plain RecyclerView, as no header lies over it here.
 */
class RecyclerViewWithTransparentHeader(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs)
