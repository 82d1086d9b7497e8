package com.velsazo.mijnstucommapp.controller.screens.lecturer_info.overview;

import android.os.Bundle;
import android.view.View;

import app.base.BaseFragment;
import app.binding.LecturerOverviewFragmentBinding;
import app.util.ViewUtils;

import com.velsazo.mijnstucommapp.models.staffmembers.StaffMember;
import com.velsazo.mijnstucommapp.views.RecyclerViewWithTransparentHeader;
import com.velsazo.rocwestbrabant.R;

import app.adapter.StaffMemberAdapter;

import java.util.List;
import java.util.Map;

/**
 * Fragment showing the overview of staff members, grouped by the first letter of their last name.
 */
public class LecturerOverviewFragment extends BaseFragment<LecturerOverviewFragmentBinding, LecturerOverviewViewModel> {
    /**
     * Add a layout change listener to the staff member list.
     *
     * @param staffMemberAdapter the adapter instance
     */
    private void addLayoutListener(final StaffMemberAdapter staffMemberAdapter) {
        // Pass the list's measured height to the adapter on every layout change
        binding.lecturerList.addOnLayoutChangeListener(
                (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                        applyMeasuredHeight(staffMemberAdapter, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
    }

    /**
     * Apply the measured height to the adapter.
     *
     * @param staffMemberAdapter The adapter to update
     * @param v               The measured view (staff member list)
     */
    private static void applyMeasuredHeight(StaffMemberAdapter staffMemberAdapter,
                                            View v, int left, int top, int right,
                                            int bottom, int oldLeft, int oldTop,
                                            int oldRight, int oldBottom) {
        // The header height is the list's full measured height, not the changed bounds, so it is
        // reapplied on every layout pass.
        staffMemberAdapter.setHeaderHeight(v.getMeasuredHeight());
    }

    /**
     * Set section data on the list's adapter. Handles a null list, adapter or map gracefully.
     *
     * @param recyclerView The list whose adapter receives the sections
     * @param sections The sections map
     */
    public static void setSections(RecyclerViewWithTransparentHeader recyclerView,
                                   Map<Character, List<StaffMember>> sections) {

        // A null map, list or adapter makes this a no-op. The cast holds because setupAdapter
        // always installs a StaffMemberAdapter.
        if (sections != null &&
                recyclerView != null &&
                recyclerView.getAdapter() != null) {
            ((StaffMemberAdapter) recyclerView.getAdapter()).setSections(sections);
        }
    }

    /**
     * The adapter gets the view's lifecycle owner, not the fragment's, so it is tied to this view
     * instance.
     */
    private void setupAdapter() {
        final StaffMemberAdapter staffMemberAdapter = new StaffMemberAdapter(viewModel, getViewLifecycleOwner());
        binding.lecturerList.setAdapter(staffMemberAdapter);
        binding.lecturerList.setNestedScrollingEnabled(false);

        // The listener is added after setAdapter, so the first layout of the list already reaches
        // this adapter.
        addLayoutListener(staffMemberAdapter);
    }

    @Override
    protected void onDataRefreshed() {
        binding.lecturerList.smoothScrollToPosition(0);
    }

    @Override

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This uses binding and viewModel, so it stays after the super call.
        setupAdapter();

        ViewUtils.setupSwipeRefresh(binding.swipeRefreshLayout);
        ViewUtils.setProgressBarColor(binding.progressBar,viewModel.getProgressColor());
        ViewUtils.setupTouchToHideKeyboard(binding.swipeRefreshLayout, getActivity());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lecturer_overview_fragment;
    }
}
