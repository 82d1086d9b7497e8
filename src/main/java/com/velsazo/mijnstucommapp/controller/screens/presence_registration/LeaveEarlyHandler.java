/*
 * Reacts to the presence states the manager broadcasts. On LEFT_EARLY it marks the user as having
 * left, stores when that happened, and posts a main-thread callback that deletes the registered
 * presence once the configured away time runs out. On PRESENT_ROOM or PRESENT_EVENT it cancels
 * that callback and clears the stored moment. The stored moment lives in shared preferences, so it
 * outlives this object, while the posted callback and the two flags do not. After the delete call
 * answers, the manager is asked to refresh, which sends a new state back into onStateChanged.
 */
package com.velsazo.mijnstucommapp.controller.screens.presence_registration;

import android.accounts.NetworkErrorException;
import android.os.Handler;
import android.os.Looper;

import app.network.NetworkResponse;

import app.util.CrashReporter;
import app.util.DateTimeUtils;

import com.velsazo.mijnstucommapp.config.ConfigProviderPresenceRegistration;
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage;

import app.client.ClientApplicationHolder;

public class LeaveEarlyHandler
        implements PresenceRegistrationManager.PresenceRegistrationListener {


    /**
     * Read by the manager when it chooses between NO_CLASSES and LEFT_EARLY; it stays true from
     * the first LEFT_EARLY until a present state clears it.
     */
    private boolean leftEarly = false;

    /**
     * Bound to the main looper, so the timeout callback runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final PresenceRegistrationManager manager;

    private final ConfigProviderPresenceRegistration config = new ConfigProviderPresenceRegistration();

    /** Whether the timeout is posted and has not yet run or been cancelled. */
    private boolean timeoutPosted = false;

    /**
     * Clears the flag first, so a later LEFT_EARLY can post a fresh callback even if this delete
     * fails.
     */
    private final Runnable timeoutRunnable = () -> {
        this.timeoutPosted = false;
        this.unregisterFromEvent();
    };

    /**
     * Registers itself at construction; the manager builds this object from one of its own field
     * initializers.
     */
    public LeaveEarlyHandler(PresenceRegistrationManager manager) {
        this.manager = manager;
        manager.addListener(this);
    }

    public boolean hasLeftEarly() { return leftEarly; }

    /**
     * Clearing the stored moment lets the next LEFT_EARLY record a new moment instead of reusing
     * the old one.
     */
    private void cancelLeaveTimer() {
        this.handler.removeCallbacks(this.timeoutRunnable);
        this.timeoutPosted = false;
        SharedPreferencesLocalStorage.getInstance().removePresenceRegistrationTimeForLeavingEarly();
        this.leftEarly = false;
    }

    // Stores the moment of leaving once and unregisters after the allowed away time has passed.
    private void startLeaveTimer() {
        int awayTime = config.getMaximumAllowedAwayTime();
        this.leftEarly = true;
        // leftEarly is set even when the away time is zero or negative; in that case nothing is
        // stored or posted, so no automatic delete happens.
        if (awayTime <= 0) return;

        // Repeated LEFT_EARLY reports keep the first stored moment and post no second callback. A
        // stored moment that outlived its callback (a restart, a failed unregister) gets a new one
        // after the away time.
        if (!SharedPreferencesLocalStorage.getInstance().getPresenceRegistrationTimeForLeavingEarly().isEmpty()) {
            if (!this.timeoutPosted) this.handler.postDelayed(this.timeoutRunnable, awayTime * 1000L);
            this.timeoutPosted = true;
            return;
        }

        String currentDateTime = DateTimeUtils.nowUtc().toString();
        SharedPreferencesLocalStorage.getInstance().setPresenceRegistrationTimeForLeavingEarly(currentDateTime);
        // The delay is in milliseconds: an away time of 300 seconds posts the callback 300000 ms
        // ahead.
        this.handler.postDelayed(this.timeoutRunnable, awayTime * 1000L);
        this.timeoutPosted = true;
    }

    private void unregisterFromEvent() {
        String eventId = SharedPreferencesLocalStorage.getInstance().getRegisteredPresenceRegistrationEvent();
        // With no stored event id, no request is sent and the manager is not refreshed.
        if (!eventId.isEmpty()) {
            ClientApplicationHolder.getInstance().getApiService().deletePresence(eventId)
                    .enqueue(this::handleUnregisterResponse);
        }
    }

    private void handleUnregisterResponse(NetworkResponse response) {
        // On success the stored event, beacon and leaving moment are all cleared, so the manager's
        // next refresh finds no registration; on failure they remain and only an error is logged.
        if (response.getError() == null) {
            SharedPreferencesLocalStorage.getInstance().unregisterPresenceRegistrationEvent();
            SharedPreferencesLocalStorage.getInstance().unregisterPresenceRegistrationBeacon();
            SharedPreferencesLocalStorage.getInstance().removePresenceRegistrationTimeForLeavingEarly();
        } else {
            CrashReporter.logError("PresenceRegistrationTimeHelper_unregisterForPresenceRegistration() - something went wrong, networkResponse: " +
                    response, new NetworkErrorException());
        }

        // Runs after success and failure alike.
        this.manager.refreshState();
    }

    @Override
    public void onStateChanged(PresenceRegistrationStatus state) {
        // Any other state leaves the timer and flags untouched.
        switch (state) {
            case LEFT_EARLY: {
                this.startLeaveTimer();

                break;
            }
            case PRESENT_ROOM:
            case PRESENT_EVENT: {
                this.cancelLeaveTimer();
            }
        }
    }
}
