package com.velsazo.mijnstucommapp.controller.screens.timetable.settings;

import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.lifecycle.ViewModelProvider;

import com.velsazo.mijnstucommapp.models.timetable.Subscription;
import com.velsazo.rocwestbrabant.R;

import app.base.BaseFragment;
import app.binding.TimetableSubscriptionDetailBinding;

/**
 * The options of one subscription, each switched on or off, and its removal. It shares the
 * activity's TimetableSettingsViewModel with the settings list, which sets the selection.
 */
public class TimetableSubscriptionDetailFragment extends BaseFragment<TimetableSubscriptionDetailBinding, TimetableSettingsViewModel> {

    /**
     * One check box per child subscription; checking it toggles that child.
     */
    public static void showChildSubscriptions(LinearLayout container, Subscription subscription, TimetableSettingsViewModel viewModel) {
        container.removeAllViews();
        if (subscription == null) {
            return;
        }
        for (Subscription child : subscription.getChildSubscriptions()) {
            CheckBox box = new CheckBox(container.getContext());
            box.setText(child.getName());
            box.setChecked(child.getEnabled());
            box.setOnClickListener(v -> viewModel.toggleSubscriptionEnabled(child));
            container.addView(box);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewModel.clearSelectedSubscription();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.timetable_subscription_detail_fragment;
    }

    @Override
    protected ViewModelProvider createViewModelFactory() {
        return new ViewModelProvider(getActivity());
    }
}
