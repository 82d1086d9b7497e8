/*
 * Draws a row of round dots, one per page, with the highlighted dot in the configured page-index
 * colour and the rest gray. setAmountOfPages waits for the next global layout pass, builds the
 * dots only if the view then has a width, and highlights the first one. setHighlightedIndicator
 * only recolours the dots that exist, so it has no effect before they are built.
 */
package com.velsazo.mijnstucommapp.controller.screens.student_card.main;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import app.util.GeneralUtils;

import com.velsazo.mijnstucommapp.config.ConfigProviderColors;
import com.velsazo.rocwestbrabant.R;

public class StudentCardPageIndicator extends LinearLayout {

    private final int activeColor;
    private final int inactiveColor;
    /**
     * Dot diameter, 10 dp converted to pixels once at construction.
     */
    private final int dotSize;

    public StudentCardPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.activeColor = new ConfigProviderColors().getPageIndexIndicatorColor();
        this.inactiveColor = ContextCompat.getColor(getContext(), R.color.gray777);
        this.dotSize = GeneralUtils.dpToPx(10);
    }

    public void setAmountOfPages(final int amount) {
        // Fewer than two pages draws nothing new and leaves any existing dots in place.
        if (amount < 2) {
            return;
        }

        final int padding = GeneralUtils.dpToPx(10);
        final ViewTreeObserver observer = this.getViewTreeObserver();
        if (observer.isAlive()) {
            final StudentCardPageIndicator indicator = this;

            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself, so the dots are built at most once per call.
                    observer.removeOnGlobalLayoutListener(this);

                    // A zero width means the view has not been laid out. No dots are built, and
                    // because the listener is already removed, nothing retries.
                    if (getWidth() > 0) {
                        indicator.removeAllViews();

                        LayoutInflater inflater = LayoutInflater.from(getContext());
                        for (int i = 0; i < amount; i++) {
                            LayoutParams params = new LayoutParams(dotSize, dotSize);
                            View dotView = inflater.inflate(R.layout.page_indicator_student_card, null);
                            dotView.setLayoutParams(params);
                            // Every dot but the last gets a right margin: with three dots the
                            // margins are 10 dp, 10 dp and 0.
                            params.setMargins(0, 0, i < amount - 1 ? padding : 0, 0);
                            dotView.requestLayout();
                            indicator.addView(dotView);
                        }
                        setHighlightedIndicator(0);
                    }
                }
            });
        }
    }

    public void setHighlightedIndicator(int highlightedIdx) {
        for (int i = 0; i < this.getChildCount(); i++) {
            // Each dot's inflated root is cast to LinearLayout, so page_indicator_student_card
            // must have one as its root.
            LinearLayout child = (LinearLayout) this.getChildAt(i);
            // A fresh oval drawable is made per dot on every call, so active and inactive dots
            // never share a paint.
            final ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
            drawable.setIntrinsicHeight(dotSize);
            drawable.setIntrinsicWidth(dotSize);
            drawable.getPaint().setColor(highlightedIdx == i ? activeColor : inactiveColor);
            child.setBackground(drawable);
        }
    }
}
