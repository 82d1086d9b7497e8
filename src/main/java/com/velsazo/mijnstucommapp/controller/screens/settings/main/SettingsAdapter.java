/*
 * Lists one settings section per config module. Each row is inflated with data binding. Every view
 * holder gets the same view model and lifecycle owner from the constructor, so all sections
 * observe and act on one SettingsViewModel. setModules replaces the whole list.
 */
package com.velsazo.mijnstucommapp.controller.screens.settings.main;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.SettingsSectionBinding;

import com.velsazo.mijnstucommapp.models.config.ConfigModule;
import com.velsazo.rocwestbrabant.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings sections: one {@link SettingsSectionViewHolder} per module of the settings menu.
 */
public class SettingsAdapter extends RecyclerView.Adapter<SettingsSectionViewHolder> {

    private final SettingsViewModel viewModel;
    private final LifecycleOwner lifecycleOwner;
    /**
     * Starts empty, so the list shows no rows until setModules is called.
     */
    private List<ConfigModule> modules = new ArrayList<>();

    public SettingsAdapter(SettingsViewModel viewModel, LifecycleOwner lifecycleOwner) {
        this.viewModel = viewModel;
        this.lifecycleOwner = lifecycleOwner;
    }

    /**
     * Keeps the given list itself. notifyDataSetChanged rebinds every row without item animations.
     */
    public void setModules(List<ConfigModule> modules) {
        this.modules = modules;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SettingsSectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view is not attached here because RecyclerView adds it to the parent itself.
        SettingsSectionBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.settings_section, parent, false);
        return new SettingsSectionViewHolder(binding, viewModel, lifecycleOwner);
    }

    @Override
    public void onBindViewHolder(@NonNull SettingsSectionViewHolder holder, int position) {
        // The holder fills the section from the module at this position.
        holder.bindModule(modules.get(position));
    }

    @Override
    public int getItemCount() {
        return modules.size();
    }
}
