package com.velsazo.mijnstucommapp.controller.screens.timetable.settings;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velsazo.mijnstucommapp.models.timetable.Subscription;
import com.velsazo.rocwestbrabant.R;

import app.binding.BR;
import app.binding.TimetableSettingsBinding;

import java.util.List;

import app.util.ViewUtils;

import app.base.BaseFragment;
import app.base.GenericDetailAdapter;

/**
 * Lists the timetable subscriptions. Its view model is scoped to the activity.
 */
public class TimetableSettingsFragment extends BaseFragment<TimetableSettingsBinding, TimetableSettingsViewModel> {

    /**
     * Only refreshes an adapter that already exists. It does nothing until setupRecyclerView has
     * attached one, or when the list is null.
     */
    public static void updateSubscriptions(RecyclerView recyclerView, List<Subscription> newItems) {
        //If the new list is not null AND the recyclerview has an adapter, just update the values instead of creating a new instance.
        if (newItems != null && recyclerView != null && recyclerView.getAdapter() != null) {
            // The cast relies on setupRecyclerView having installed a GenericDetailAdapter of
            // Subscription.
            GenericDetailAdapter<Subscription> adapter = (GenericDetailAdapter<Subscription>) recyclerView.getAdapter();
            adapter.setItems(newItems);
        }
    }

    //Change this to ListAdapter
    private void setupRecyclerView() {
        GenericDetailAdapter<Subscription> cardsAdapter = new GenericDetailAdapter<>(R.layout.timetable_subscription_item);
        // 58 is the data binding variable id for the view model
        cardsAdapter.setVariable(BR.viewModel, viewModel);

        binding.recyclerView.setAdapter(cardsAdapter);
        // The list does not take part in nested scrolling with its parent.
        binding.recyclerView.setNestedScrollingEnabled(false);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void onResume() {
        // Runs on every resume, so changes made elsewhere show when returning to this screen.
        super.onResume();
        //Reload the subscriptions
        viewModel.reloadSubscriptions();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Intialize adapter
        setupRecyclerView();

        //Configure swiperefresh indicator
        ViewUtils.setupSwipeRefresh(binding.swipeRefresh);

        //Configure progressbar indicator
        ViewUtils.setProgressBarColor(binding.progressBar, viewModel.getProgressColor());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.timetable_settings_fragment;
    }

    @Override
    protected ViewModelProvider createViewModelFactory() {
        // Scoping to the activity shares one view model with other fragments of that activity and
        // keeps it across recreation of this fragment. getActivity() must be attached at this
        // point.
        return new ViewModelProvider(getActivity());
    }
}
