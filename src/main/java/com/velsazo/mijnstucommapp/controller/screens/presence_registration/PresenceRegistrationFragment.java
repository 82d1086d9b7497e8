/*
 * Presence registration screen that keeps its view model in step with the Bluetooth and
 * location-provider state and handles the fine-location permission request. One receiver is
 * registered in onCreate for both state-change broadcasts and removed in onDestroy, and any
 * broadcast triggers refresh. The view model listens from onResume until onPause. A
 * permissionRequest event opens the system dialog, and the result is routed back as either
 * onEnableLocationClick or onLocationPermissionDenied.
 */
package com.velsazo.mijnstucommapp.controller.screens.presence_registration;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;

import com.velsazo.rocwestbrabant.R;

import app.binding.PresenceRegistrationFragmentBinding;

import app.util.ViewUtils;

import app.base.BaseFragment;

public class PresenceRegistrationFragment extends BaseFragment<PresenceRegistrationFragmentBinding, PresenceRegistrationViewModel> {

    /**
     * One instance is registered for two filters; Android's unregisterReceiver removes every
     * filter of a receiver, so the single call in onDestroy clears both.
     */
    private final BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            viewModel.refresh();
        }
    };

    private void onLocationRequested(Object unused) {
        requestLocationPermission();
    }

    private void requestLocationPermission() {
        // The request code 123 is the value onRequestPermissionsResult matches to recognise this
        // request.
        requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 123);
    }

    //region VIEWMODEL_OBSERVER

    private void observeViewModel() {
        // Observing with the view lifecycle removes these observers when the view is destroyed, so
        // recreating the view does not stack duplicates.
        viewModel.toastMessage.observe(getViewLifecycleOwner(), this::showStringResource);

        viewModel.permissionRequest.observe(getViewLifecycleOwner(), this::onLocationRequested);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no activity nothing is registered, and onDestroy makes the same check before
        // unregistering.
        if (getActivity() != null) {
            IntentFilter filterBt = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            getActivity().registerReceiver(stateChangeReceiver, filterBt);
            IntentFilter filterGPS = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
            getActivity().registerReceiver(stateChangeReceiver, filterGPS);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (getActivity() != null) {
            getActivity().unregisterReceiver(stateChangeReceiver);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        viewModel.stopListening();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions, int[] grantResults) {
        if (requestCode == 123) {
            // Only the first entry is read; an empty result, as from an interrupted request, falls
            // to the denied branch.
            if (permissions.length > 0 && permissions[0]
                    .equals(android.Manifest.permission.ACCESS_FINE_LOCATION) &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                viewModel.onEnableLocationClick();
            } else {
                viewModel.onLocationPermissionDenied();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with stopListening in onPause, so listening only happens while the screen is in
        // the foreground.
        viewModel.startListening();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewUtils.setupSwipeRefresh(binding.swipeRefreshLayout);

        observeViewModel();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.presence_registration_fragment;
    }
}
