/*
 * Backs a horizontal pager of 2000 timetable pages, each a vertical LinearLayout built by hand.
 * Events arrive per page position through setEvents. When there is no map yet, or the filtered
 * entry for a position is null, the view model is asked to load that page and it stays blank until
 * new events arrive. A filled page inflates one timetable_event_item row per event and turns
 * day-header items into bold date lines. An empty page shows the message from observeEmptyMessage.
 * When a swipe settles, the fully visible position becomes the view model's selected page and is
 * loaded too.
 */
package com.velsazo.mijnstucommapp.controller.screens.timetable_new;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.velsazo.mijnstucommapp.models.timetable.TimetableEvent;
import app.binding.BR;
import com.velsazo.rocwestbrabant.R;

import java.util.List;
import java.util.Map;

/**
 * The timetable pages, a day or a week each; page 1000 is the one of today. A page shows its events
 * (in week view under a header per day), or the empty-state text when it has none. Binding a page
 * loads it; the page a swipe settles on becomes the selected one.
 */
class StaffAdapter extends RecyclerView.Adapter<StaffAdapter.PageHolder> {
    private final TimetableOverviewViewModel viewModel;
    /**
     * Keyed by page position and replaced as a whole by setEvents.
     */
    private Map<Integer, List<TimetableEvent>> events;
    /**
     * String resource id for empty pages; while it is still null, an empty page shows nothing.
     */
    private Integer emptyMessage;

    StaffAdapter(TimetableOverviewViewModel viewModel, LifecycleOwner owner) {
        this.viewModel = viewModel;
        // Observed for the owner's lifetime; each new message redraws every page so that empty
        // pages pick it up.
        viewModel.observeEmptyMessage(0).observe(owner, res -> {
            emptyMessage = res;
            notifyDataSetChanged();
        });
    }

    void setEvents(Map<Integer, List<TimetableEvent>> events) {
        this.events = events;
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Attaching the adapter replaces the RecyclerView's layout manager with a horizontal one,
        // and PagerSnapHelper makes each fling stop on a single page.
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                // NO_POSITION comes back when no page is fully visible, for example while the view
                // rests between two pages.
                int position = ((LinearLayoutManager) rv.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                // Only the idle state counts, so the selection changes once per swipe, not on each
                // dragging or settling state.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && position != RecyclerView.NO_POSITION) {
                    viewModel.setSelectedPage(position);
                    viewModel.loadPage(position, false);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Fixed count: positions run from 0 to 1999, whatever the events map holds.
        return 2000;
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout page = new LinearLayout(parent.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        // Each page is as wide as the RecyclerView once that has been measured, and MATCH_PARENT
        // before that; its height wraps its rows.
        page.setLayoutParams(new RecyclerView.LayoutParams(parent.getWidth() > 0 ? parent.getWidth() : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new PageHolder(page);
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        LinearLayout page = holder.page;
        // Recycled holders still hold their old rows, so the page is emptied before it is filled.
        page.removeAllViews();
        List<TimetableEvent> list = events == null ? null : viewModel.filterNoEventsPlaceholder(events.get(position));
        if (list == null) {
            // The page stays empty until setEvents or a new empty message calls
            // notifyDataSetChanged and binds it again.
            viewModel.loadPage(position, false);
            return;
        }
        // An empty list that arrives before any message shows a blank page.
        if (list.isEmpty() && emptyMessage != null) {
            addText(page, page.getContext().getString(emptyMessage), false);
        }
        for (TimetableEvent event : list) {
            // A day header becomes a bold date line from formatStartDate. One whose long name is
            // TT_EVENT_NO_EVENTS also gets the no-activities line below it. No event row is
            // inflated for either.
            if ("TT_EVENT_DAY_HEADER".equals(event.getTypeName())) {
                addText(page, viewModel.formatStartDate(event), true);
                if ("TT_EVENT_NO_EVENTS".equals(event.getNameLong())) {
                    addText(page, page.getContext().getString(R.string.timetable_event_no_activities), false);
                }
                continue;
            }
            // With attachToParent true the row is added to the page in list order;
            // executePendingBindings fills it now rather than on the next frame.
            ViewDataBinding row = DataBindingUtil.inflate(LayoutInflater.from(page.getContext()), R.layout.timetable_event_item, page, true);
            row.setVariable(BR.item, event);
            row.setVariable(BR.viewModel, viewModel);
            row.executePendingBindings();
        }
    }

    private static void addText(LinearLayout page, String text, boolean header) {
        TextView view = new TextView(page.getContext());
        view.setText(text);
        // Padding is in raw pixels, not scaled by density.
        view.setPadding(16, 16, 16, 8);
        if (header) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        page.addView(view);
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        final LinearLayout page;

        PageHolder(LinearLayout page) {
            super(page);
            this.page = page;
        }
    }
}
