/*
 * Shows the pin settings screen. Its layout is bound to both the fragment's own view model and the
 * activity-scoped SettingsSharedViewModel, so it can read state from both.
 */
package com.velsazo.mijnstucommapp.controller.screens.passcode.passcode_settings;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.velsazo.rocwestbrabant.R;

import app.binding.SettingsPassCodeFragmentBinding;

import settings.SettingsSharedViewModel;

import app.base.BaseFragment;

public class SettingsPassCodeFragment extends BaseFragment<SettingsPassCodeFragmentBinding, SettingsPassCodeViewModel> {

    private SettingsSharedViewModel sharedViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoping to the activity returns the same shared instance that other fragments in that
        // activity receive; without an activity the field stays null and the binding gets null.
        if (getActivity() != null) {
            sharedViewModel = new ViewModelProvider(getActivity()).get(SettingsSharedViewModel.class);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.setSharedViewModel(sharedViewModel);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.passcode_fragment_settings;
    }
}
