/*
 * Runs the settings screen: a list of config-driven setting sections and a single-choice dialog
 * for the app theme. onViewCreated builds the theme dialog from the view model's options, then
 * creates the adapter, then subscribes to the view model. That order matters because the modules
 * observer hands data straight to settingsAdapter, which must already exist. After a theme change,
 * the view model's refresh event closes the dialog and rebinds every row so they pick up the new
 * theme label.
 */
package com.velsazo.mijnstucommapp.controller.screens.settings.main;

import android.os.Bundle;
import android.view.View;

import app.base.BaseFragment;
import app.binding.SettingsFragmentBinding;
import app.util.DarkModeUtils;

import com.velsazo.rocwestbrabant.R;

import app.dialog.SingleChoiceDialog;

public class SettingsFragment extends BaseFragment<SettingsFragmentBinding, SettingsViewModel> {

    private SettingsAdapter settingsAdapter;
    private SingleChoiceDialog<DarkModeUtils.ThemeMode> themeDialog;


    @Override
    protected int getLayoutId() {
        return R.layout.settings_fragment;
    }

    @Override
    protected void onDataRefreshed() {
        // Scroll back to the top.
        binding.scrollView.smoothScrollTo(0, 0);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        themeDialog = new SingleChoiceDialog<>(getContext());
        themeDialog.setup(viewModel.availableThemeTypes(), R.layout.setting_theme_type_dropdown_dialog_list_item, viewModel);

        setupAdapter();
        observeViewModel();
    }

    private void observeViewModel() {
        viewModel.modules.observe(getViewLifecycleOwner(), settingsAdapter::setModules);
        // themeTypeSelected is a one-shot event, so the dialog opens once per click and not again
        // when the view is recreated.
        viewModel.themeTypeSelected.observe(getViewLifecycleOwner(), this::showThemeDialog);
        viewModel.refreshEvent.observe(getViewLifecycleOwner(), this::onSettingsRefresh);
    }

    private void setupAdapter() {
        settingsAdapter = new SettingsAdapter(viewModel, getViewLifecycleOwner());
        binding.recyclerView.setAdapter(settingsAdapter);
        // With nested scrolling off, the list scrolls together with the outer scrollView instead
        // of on its own.
        binding.recyclerView.setNestedScrollingEnabled(false);
    }

    private void showThemeDialog(DarkModeUtils.ThemeMode themeType) {
        themeDialog.select(themeType.getId());
        themeDialog.show();
    }

    private void onSettingsRefresh(@SuppressWarnings("unused") Object nothing) {
        refreshSettings();
    }

    private void refreshSettings() {
        themeDialog.dismiss();
        // Rebinds every section so rows bound to themeTypeName show the label just set by the view
        // model.
        settingsAdapter.notifyDataSetChanged();
    }
}
