/*
 * Shows one timetable event. onViewCreated gives the lecturer list a vertical LinearLayoutManager
 * and a StaffMemberAdapter, then passes the "event" argument to the view model. The two static
 * helpers take their views as parameters and fill them from data. showDetailItems rebuilds a
 * container with one text row per detail item. showLecturers hands a lecturer list to the
 * StaffMemberAdapter already set on a RecyclerView.
 */
package com.velsazo.mijnstucommapp.controller.screens.timetable.detail;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velsazo.mijnstucommapp.models.staffmembers.StaffMember;
import com.velsazo.mijnstucommapp.models.timetable.TimetableEvent;
import com.velsazo.rocwestbrabant.R;

import java.util.List;

import app.adapter.StaffMemberAdapter;
import app.base.BaseFragment;
import app.base.DetailItem;
import app.binding.TimetableDetailBinding;

/**
 * One timetable event (argument "event"): its rows, its lecturers and the button that joins its
 * online lesson.
 */
public class TimetableDetailFragment extends BaseFragment<TimetableDetailBinding, TimetableDetailViewModel> {

    /**
     * One row per item: its icon, its title in bold and its text below.
     */
    public static void showDetailItems(LinearLayout container, List<DetailItem> items) {
        // Cleared first so that a repeated call replaces the rows instead of adding to them; null
        // items leave the container empty.
        container.removeAllViews();
        if (items == null) {
            return;
        }
        // Sizes below are dp times this density: at a density of 2.0 the icon becomes 48 by 48
        // pixels, the icon gap 32 and the vertical padding 16.
        float density = container.getResources().getDisplayMetrics().density;
        for (DetailItem item : items) {
            TextView row = new TextView(container.getContext());
            SpannableStringBuilder text = new SpannableStringBuilder(container.getResources().getString(item.getTitleResId()));
            // The bold span is set before the newline and text are appended, and
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps appended text out of it, so only the title is bold.
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.append('\n').append(item.getText());
            row.setText(text);
            Drawable icon = ContextCompat.getDrawable(container.getContext(), item.getIcon());
            if (icon != null) {
                // setCompoundDrawables draws nothing without bounds, so they are set here by hand;
                // a missing drawable leaves the row without an icon.
                icon.setBounds(0, 0, (int) (24 * density), (int) (24 * density));
            }
            row.setCompoundDrawables(icon, null, null, null);
            row.setCompoundDrawablePadding((int) (16 * density));
            row.setPadding(0, (int) (8 * density), 0, (int) (8 * density));
            container.addView(row);
        }
    }

    public static void showLecturers(RecyclerView list, List<StaffMember> lecturers) {
        // A null list or a RecyclerView with no adapter yet makes this a no-op; the adapter must
        // be the StaffMemberAdapter that onViewCreated installs.
        if (lecturers != null && list.getAdapter() != null) {
            ((StaffMemberAdapter) list.getAdapter()).setStaffMembers(lecturers);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.lecturerList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Installed here so that showLecturers, which skips lists without an adapter, has one to
        // fill.
        binding.lecturerList.setAdapter(new StaffMemberAdapter(viewModel, getViewLifecycleOwner()));
        if (getArguments() != null) {
            // Without arguments the view model receives no event at all.
            viewModel.setTimetableEvent((TimetableEvent) getArguments().getSerializable("event"));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.timetable_detail_fragment;
    }
}
