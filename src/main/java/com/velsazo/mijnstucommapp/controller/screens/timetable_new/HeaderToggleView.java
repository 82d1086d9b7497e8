package com.velsazo.mijnstucommapp.controller.screens.timetable_new;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The arrow that opens and closes the month calendar; it points up while the calendar is open.
 */
public class HeaderToggleView extends AppCompatImageView {

    public HeaderToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpanded(Boolean expanded) {
        setRotation(Boolean.TRUE.equals(expanded) ? 180 : 0);
    }
}
