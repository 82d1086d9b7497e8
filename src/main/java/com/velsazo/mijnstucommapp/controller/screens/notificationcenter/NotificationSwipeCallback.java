/*
 * Handles swipes on notification rows for an ItemTouchHelper, moving only each row's foreground
 * view and passing swipes to the listener. A completed swipe reaches the listener through
 * onSwiped. Dragging right past swipeThreshold also reports RIGHT straight from onChildDraw, once
 * per crossing, and stops moving the foreground. A right drag sets suppressNextMove, so the next
 * convertToAbsoluteDirection call returns no direction. The header row is left alone.
 */
package com.velsazo.mijnstucommapp.controller.screens.notificationcenter;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.util.GeneralUtils;

@SuppressLint("ClickableViewAccessibility")
public class NotificationSwipeCallback extends ItemTouchHelper.SimpleCallback {

    public enum SwipeDirection { LEFT, RIGHT, RESET_TO_CENTER}

    @FunctionalInterface
    public interface SwipeActionListener {
        void onSwipeAction(RecyclerView.ViewHolder holder, int direction, int bindingAdapterPosition);
    }

    private final SwipeActionListener adapter;

    /**
     * The right-drag distance at which a read toggle is reported from onChildDraw. It is computed
     * by GeneralUtils.dpToPx(100) and compared with dX.
     */
    private final float swipeThreshold = GeneralUtils.dpToPx(100);

    /**
     * Limits that report to one per crossing; it is cleared once dX falls back to the threshold or
     * below.
     */
    private boolean thresholdReached = false;

    /**
     * Set while a right drag is drawn and consumed by the next convertToAbsoluteDirection call.
     */
    private boolean suppressNextMove;

    public NotificationSwipeCallback(int dragDirs, int swipeDirs, SwipeActionListener adapter) {
        super(dragDirs, swipeDirs);
        this.adapter = adapter;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return true;
    }

    @Override
    public int convertToAbsoluteDirection(int actionState, int flags) {
        // The base call is skipped only for that single call; the calls after it get the
        // configured directions again.
        if (suppressNextMove) {
            suppressNextMove = false;
            // return no direction once after a right swipe
            return 0;
        }
        return super.convertToAbsoluteDirection(actionState, flags);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onSwipeAction(viewHolder, direction, viewHolder.getBindingAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Stays RESET_TO_CENTER unless a swipe with a non-zero dX is drawn.
        SwipeDirection swipeDirection = SwipeDirection.RESET_TO_CENTER;

        // The header row can be swiped too, but only notification rows have a foreground to move.
        if (!(viewHolder instanceof NotificationViewHolder)) return;
        var notificationViewHolder = (NotificationViewHolder) viewHolder;
        View foregroundView = notificationViewHolder.foregroundView;

        // Outside a swipe, the base class draws the whole row. During a swipe, only the foreground
        // is moved, further down.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            if (dX < 0) {
                swipeDirection = SwipeDirection.LEFT;
                suppressNextMove = false;
            } else if (dX > 0) {
                swipeDirection = SwipeDirection.RIGHT;
                suppressNextMove = true;
            }
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        // Report the swipe direction and current dX movement to the holder
        notificationViewHolder.onSwipeStateChanged(swipeDirection, dX);

        // Example: with a threshold of 300 px, dragging right to 320 reports RIGHT once, and
        // staying past 300 reports nothing more. Dropping to 300 or below re-arms the report for
        // the next crossing.
        if (dX >= swipeThreshold && !thresholdReached) {
            adapter.onSwipeAction(viewHolder, ItemTouchHelper.RIGHT, viewHolder.getBindingAdapterPosition());
            thresholdReached = true;
        } else if (dX <= swipeThreshold) {
            thresholdReached = false;
        }

        // Past the threshold neither branch draws, so the foreground keeps its last drawn offset
        // instead of following the finger.
        if (!isCurrentlyActive && dX <= swipeThreshold) {
            ItemTouchHelper.Callback.getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY, actionState, false);
        } else if (dX <= swipeThreshold) {
            ItemTouchHelper.Callback.getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (viewHolder instanceof NotificationViewHolder) {
            var foregroundView = ((NotificationViewHolder) viewHolder).foregroundView;
            // Selection effects apply to the foreground only, leaving the row's background in
            // place.
            ItemTouchHelper.Callback.getDefaultUIUtil().onSelected(foregroundView);
        }

    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof NotificationViewHolder) {
            var notificationViewHolder = (NotificationViewHolder) viewHolder;
            var foregroundView = notificationViewHolder.foregroundView;
            // Only the foreground view is reset when the interaction ends.
            ItemTouchHelper.Callback.getDefaultUIUtil().clearView(foregroundView);
        }
    }
}
