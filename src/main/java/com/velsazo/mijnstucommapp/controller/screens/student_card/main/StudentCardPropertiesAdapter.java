/*
 * Feeds the horizontal card list with one card per study programme. Each card is inflated from
 * student_card_properties_card with the shared view model and bound through
 * StudentCardPropertiesViewHolder. When attached, the adapter adds a PagerSnapHelper and a scroll
 * listener, and once scrolling settles it writes the snapped card's position to
 * viewModel.selectedTab. The overview fragment uses that value to move the dot indicator.
 * setPrograms replaces the contents of the constructor's list in place.
 */
package com.velsazo.mijnstucommapp.controller.screens.student_card.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.recyclerview.widget.PagerSnapHelper;

import app.binding.BR;
import app.binding.StudentCardPropertiesBinding;

import com.velsazo.mijnstucommapp.controller.screens.student_card.StudentCardViewModel;
import com.velsazo.mijnstucommapp.models.user.StudentCardStudyProgram;
import com.velsazo.rocwestbrabant.R;

import java.util.List;

import holder.StudentCardPropertiesViewHolder;

public class StudentCardPropertiesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LifecycleOwner lifecycleOwner;
    /**
     * The list handed to the constructor is kept and changed in place by setPrograms, so the
     * caller must not share it.
     */
    private final List<StudentCardStudyProgram> programs;
    private final StudentCardViewModel viewModel;
    private final SnapHelper snapHelper = new PagerSnapHelper();

    StudentCardPropertiesAdapter(
            List<StudentCardStudyProgram> programs,
            StudentCardViewModel viewModel,
            LifecycleOwner lifecycleOwner
    ) {
        this.viewModel = viewModel;
        this.lifecycleOwner = lifecycleOwner;
        this.programs = programs;
    }

    void setPrograms(List<StudentCardStudyProgram> updatedPrograms) {
        // A null update keeps the current cards.
        if (updatedPrograms == null)
            return;

        this.programs.clear();
        this.programs.addAll(updatedPrograms);
        // The whole list is replaced, so every card is rebound.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return programs.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StudentCardPropertiesBinding binding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.getContext()),
                R.layout.student_card_properties_card,
                parent,
                false);
        binding.setVariable(BR.viewModel, viewModel);
        return new StudentCardPropertiesViewHolder(binding, lifecycleOwner);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // Attach snapHelper.
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Add pageIndex tracker.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Reports only when scrolling settles, so selectedTab changes once per swipe
                // rather than on every frame of the drag.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View snapView = snapHelper.findSnapView(recyclerView.getLayoutManager());
                    if (snapView != null) {
                        int activeIdx = recyclerView.getChildAdapterPosition(snapView);
                        // NO_POSITION means the snapped view is no longer tied to an adapter item,
                        // so no index is published.
                        if (activeIdx != RecyclerView.NO_POSITION) {
                            viewModel.selectedTab.setValue(activeIdx);
                        }
                    }
                }

                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Guards the cast and lookup when there are no programmes.
        if (programs.isEmpty())
            return;

        ((StudentCardPropertiesViewHolder)viewHolder).bind(this.programs.get(position));
    }
}
