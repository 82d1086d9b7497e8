/*
 * Holds one settings section row: it binds the section module to the layout and puts the module's
 * child modules into an inner GenericDetailAdapter whose rows use settings_section_row and share
 * the same view model. The inner adapter is made once in the constructor. bindModule only swaps
 * its items, so a recycled holder keeps reusing it.
 */
package com.velsazo.mijnstucommapp.controller.screens.settings.main;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import app.base.GenericDetailAdapter;
import app.binding.BR;
import app.binding.SettingsSectionBinding;

import com.velsazo.mijnstucommapp.models.config.ConfigModule;
import com.velsazo.rocwestbrabant.R;

public class SettingsSectionViewHolder extends RecyclerView.ViewHolder {

    private final SettingsSectionBinding binding;

    public SettingsSectionViewHolder(
            SettingsSectionBinding binding,
            SettingsViewModel viewModel,
            LifecycleOwner lifecycleOwner
    ) {
        super(binding.getRoot());

        this.binding = binding;
        this.binding.setViewModel(viewModel);
        this.binding.setLifecycleOwner(lifecycleOwner);


        GenericDetailAdapter adapter = new GenericDetailAdapter(R.layout.settings_section_row);
        adapter.setVariable(BR.viewModel, viewModel);

        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.setNestedScrollingEnabled(false);
    }

    public void bindModule(ConfigModule module) {
        binding.setModule(module);
        // Applies the new module at once, so a recycled holder does not briefly show the previous
        // section's data.
        binding.executePendingBindings();

        // A null module leaves the inner list showing whatever items it had before.
        if (binding.recyclerView.getAdapter() != null && module != null) {
            ((GenericDetailAdapter)binding.recyclerView.getAdapter()).setItems(module.modules());
        }
    }
}
