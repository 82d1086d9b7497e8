package com.velsazo.mijnstucommapp.controller.screens.timetable_new;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

/**
 * A scroll view whose top part is see-through: touches on that part go to the header beneath it.
 */
public class HeaderScrollView extends NestedScrollView {
    private int transparentHeaderHeight;

    public HeaderScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransparentHeaderHeight(int height) {
        transparentHeaderHeight = height;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && event.getY() + getScrollY() < transparentHeaderHeight) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }
}
