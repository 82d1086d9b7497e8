package com.velsazo.mijnstucommapp.views

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView whose rows scroll under a header.
 */
class RecyclerViewWithTransparentHeader(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs)
