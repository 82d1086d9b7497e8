/*
 * Shows notifications below a single transparent header row. Position 0 is view type 1 (the
 * header); later positions are type 2 cards bound to notifications.get(position - 1). Attaching to
 * a RecyclerView installs a swipe helper whose callback reports back through onSwipeAction: a left
 * swipe deletes the item, removing it locally before asking the view model, and a right swipe
 * flips its read state. A scroll listener asks the view model for the next page whenever the
 * scroll state changes at the bottom. setNotifications replaces the whole list.
 */
package com.velsazo.mijnstucommapp.controller.screens.notificationcenter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.base.GenericViewHolder;
import app.binding.NotificationCenterCardBinding;

import com.velsazo.mijnstucommapp.models.notifications.Notification;
import com.velsazo.rocwestbrabant.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements NotificationSwipeCallback.SwipeActionListener {

    private final String logTag = NotificationAdapter.class.getSimpleName();

    private final NotificationCenterViewModel viewModel;
    private final List<Notification> notifications = new ArrayList<>();

    NotificationAdapter(NotificationCenterViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header (type 1) and all other positions are cards (type 2),
        // which is why cards are read at position - 1.
        return position == 0 ? 1 : 2;
    }

    @Override
    public int getItemCount() {
        // +1 for header
        return notifications.size() + 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        var callback = new NotificationSwipeCallback(0,
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, this);
        new ItemTouchHelper(callback).attachToRecyclerView(recyclerView);
        // Allows zero pooled holders of the card type, so new card rows get freshly created
        // holders rather than pooled ones.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(2, 0);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false at the bottom and also when the list is too
                // short to scroll. It is checked on every scroll-state change, so repeated calls
                // rely on the view model's end and in-progress guards.
                if (!recyclerView.canScrollVertically(1)) {
                    viewModel.loadNextPage();
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NotificationViewHolder) {
            Notification notification = notifications.get(position - 1);
            ((NotificationViewHolder) holder).bind(notification);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 1:
                var headerView = inflater.inflate(R.layout.recycler_item_transparent_header, parent, false);
                return new GenericViewHolder(headerView);
            case 2:
                var binding = NotificationCenterCardBinding.inflate(inflater, parent, false);
                return new NotificationViewHolder(binding, viewModel);
            default: {
                // An unknown type logs an error and still returns a holder, since
                // onCreateViewHolder must not return null.
                var errorMessage = logTag + "onCreateViewHolder: Unable to determine view type. Should never happen!! Inspection required; viewType: " + viewType;
                viewModel.logger.logError(errorMessage, new IllegalStateException());
                var emptyView = inflater.inflate(R.layout.item_generic_detail, parent, false);
                return new GenericViewHolder(emptyView);
            }
        }
    }

    @Override
    public void onSwipeAction(RecyclerView.ViewHolder holder, int direction, int bindingAdapterPosition) {
        if (holder instanceof NotificationViewHolder) {

            var viewHolder = (NotificationViewHolder) holder;
            Notification item = viewHolder.getNotification();

            // The item is removed locally first, so notifications.isEmpty() reflects the list
            // after deletion. Deleting the last card therefore tells the view model to reload.
            if (direction == ItemTouchHelper.LEFT) {
                removeNotification(item);
                viewModel.deleteNotification(item.getId(), notifications.isEmpty());
            }

            if (direction == ItemTouchHelper.RIGHT) {
                // The read flag is flipped on the model before the request, so toggleRead sends
                // the new state. The view model sets the holder back if the request fails.
                item.setRead(!item.getRead());
                viewModel.toggleRead(item, viewHolder);
            }
        }
    }

    private int positionOf(Notification item) {
        return notifications.indexOf(item) + 1; // +1 for header
    }

    @SuppressLint("NotifyDataSetChanged")
    private void removeNotification(Notification item) {
        int adapterPosition = positionOf(item);
        if (adapterPosition < 0) return;

        // notifyDataSetChanged redraws every row, including the header, rather than animating only
        // the removed one.
        notifications.remove(item);
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setNotifications(List<Notification> tiles) {
        // Copies the given items into the adapter's own list, so later changes to the caller's
        // list do not alter what is shown.
        notifications.clear();
        notifications.addAll(tiles);
        notifyDataSetChanged();
    }
}
