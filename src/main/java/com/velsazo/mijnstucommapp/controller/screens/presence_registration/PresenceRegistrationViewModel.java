/*
 * Backs the presence-registration screen. It listens to the shared manager, turns each reported
 * state into LiveData for the icon, title, description, label and action availability, and runs
 * the user's action for that state. Register and unregister requests go through the presence
 * repository, and their results are attached as sources of toastMessage. Each result handler
 * stores or clears the registration in shared preferences and then asks the manager to refresh,
 * which returns through onStateChanged. With the timetable on, events are loaded first and handed
 * to the manager before the refresh, and while the state is LEFT_EARLY a countdown shows the
 * remaining away time.
 */
package com.velsazo.mijnstucommapp.controller.screens.presence_registration;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import app.base.BaseViewModel;
import beacon.BeaconRegion;
import app.livedata.LiveDataUtils;
import app.repository.DashboardRepository;
import app.repository.PresenceRepository;
import app.util.CommonIntentsUtils;
import app.util.DateTimeUtils;
import app.util.DeviceConnectivityUtils;
import app.util.ResourcesUtil;

import com.velsazo.mijnstucommapp.config.ConfigProviderPresenceRegistration;
import com.velsazo.mijnstucommapp.models.presenceregistration.BeaconId;
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage;
import com.velsazo.mijnstucommapp.models.timetable.TimetableEvent;
import com.velsazo.rocwestbrabant.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.joda.time.Period;
import org.joda.time.base.BaseDateTime;
import org.joda.time.format.PeriodFormat;

import app.util.StringUtils;

import app.livedata.SingleLiveEvent;
import app.resource.ErrorType;
import app.resource.Resource;

public class PresenceRegistrationViewModel
        extends BaseViewModel
        implements PresenceRegistrationManager.PresenceRegistrationListener {



    /**
     * Also the mediator that repository LiveData are attached to, so their results are delivered
     * only while toastMessage has an active observer.
     */
    public final MediatorLiveData<Integer> toastMessage = new MediatorLiveData();

    public final MutableLiveData<PresenceRegistrationStatus> state = new MutableLiveData();

    /**
     * The first event of the last loaded timetable, used for labels, descriptions and event
     * registration.
     */
    private final MutableLiveData<TimetableEvent> currentEvent = new MutableLiveData();

    /**
     * Filled once per second by the leave-early countdown; null until its first tick.
     */
    private final MutableLiveData<String> leftEarlyText = new MutableLiveData();

    /**
     * Fired to ask the view to request location permission.
     */
    public final SingleLiveEvent<Object> permissionRequest = new SingleLiveEvent();

    private final PresenceRepository presenceRepository = new PresenceRepository();

    private final ConfigProviderPresenceRegistration config = new ConfigProviderPresenceRegistration();

    private final DashboardRepository timetableRepository = DashboardRepository.getInstance();


    private final PresenceRegistrationManager presenceManager = PresenceRegistrationManager.getInstance();

    private CountDownTimer leaveEarlyTimer;


    public LiveData<Integer> getIconResId() {
        return Transformations.map(this.state, PresenceRegistrationStatus::getIconRes);
    }

    public LiveData<Drawable> getIcon() {
        return Transformations.map(this.state, PresenceRegistrationViewModel::getStateIcon);
    }

    public LiveData<String> getTitle() {
        return Transformations.map(this.state, PresenceRegistrationViewModel::getStateText);
    }


    public LiveData<String> getDescription() {
        return Transformations.map(this.state, this::getStateDescription);
    }

    public LiveData<String> getLabel() {
        // Recomputed when either the state or the countdown text changes, so the LEFT_EARLY label
        // updates every second.
        return LiveDataUtils.combine(this.state, leftEarlyText, this::getStateLabel);
    }

    public LiveData<Boolean> isActionEnabled() {  return Transformations.map(this.state, PresenceRegistrationStatus::getButtonVisible); }

    public boolean isRegistrationEnabled() { return true; }

    /**
     * Set only by getRoomIdForCurrentBeacon, so registerRoom sends the id found the last time a
     * room state's description was computed, or null before that.
     */
    private String roomId;

    public void refresh() {
        presenceManager.refreshState();
    }

    public void onEnableLocationClick() { this.requestLocationAccess(); }

    public void onLocationPermissionDenied() { }

    public void stopListening() { presenceManager.removeListener(this); }

    public PresenceRegistrationViewModel() {
        // Every connectivity change triggers a full refresh.
        connectivity.observeForever(this::onConnectivityChanged);
    }


    public void onActionClick(PresenceRegistrationStatus state) {
        // Both location states go to requestLocationAccess, which chooses between asking for
        // permission and opening settings; states without a case do nothing.
        switch (state) {
            case NO_BLUETOOTH_ENABLED: {
                this.enableBluetooth();

                break;
            }

            case NO_LOCATION_PERMISSION: {
                this.requestLocationAccess();

                break;
            }

            case NO_LOCATION_ENABLED: {
                this.requestLocationAccess();

                break;
            }

            case REGISTER_ROOM: {
                this.registerRoom();

                break;
            }

            case REGISTER_EVENT: {
                this.registerEvent();

                break;
            }

            case PRESENT_ROOM: {
                // Passing true refreshes after the result, so the screen leaves the present state.
                this.unregisterPresence(true);

                break;
            }

            default: {
                break;
            }
        }
    }





    public void startListening() {
        presenceManager.addListener(this);

        if (config.shouldUseTimetableInPresenceRegistration()) {
            // The refresh follows once the timetable result arrives, in
            // handleTimetableEventsResult.
            this.loadTimetableEvents(false);
        } else {
            presenceManager.refreshState();
        }
    }

    @Override
    public void onRefresh() {
        if (config.shouldUseTimetableInPresenceRegistration()) {
            this.loadTimetableEvents(false);
        } else {
            presenceManager.refreshState();
        }
    }

    @Override
    public void onForceRefresh() {
        if (config.shouldUseTimetableInPresenceRegistration()) {
            this.loadTimetableEvents(true);
        } else {
            presenceManager.refreshState();
            // No load runs in this branch, so the loading flag is cleared here directly.
            isLoading.setValue(false);
        }
    }



    private static String getStateText(PresenceRegistrationStatus state) { return ResourcesUtil.getString(state.getButtonTextRes()); }

    private static Drawable getStateIcon(PresenceRegistrationStatus state) {
        int buttonIcon = state.getButtonBackgroundRes();

        // A resource id of 0 means no background and gives a null drawable.
        return buttonIcon != 0 ? ResourcesUtil.getDrawable(buttonIcon) : null;
    }





    private void onConnectivityChanged(Boolean value) { presenceManager.refreshState(); }

    @Override
    public void onStateChanged(PresenceRegistrationStatus state) {
        // Each LEFT_EARLY report restarts the countdown from the stored moment; any other state
        // stops it.
        if (state == PresenceRegistrationStatus.LEFT_EARLY) {
            this.startLeaveEarlyCountdown();
        } else {
            if (this.leaveEarlyTimer != null) {
                this.leaveEarlyTimer.cancel();
            }
        }

        if (state == PresenceRegistrationStatus.NO_BLUETOOTH_ENABLED ||
                state == PresenceRegistrationStatus.NO_LOCATION_PERMISSION ||
                state == PresenceRegistrationStatus.NO_LOCATION_ENABLED) {
            // Losing Bluetooth or location drops a stored registration. False skips the refresh,
            // because a refresh would report the same problem state and, if the delete failed,
            // start another delete.
            if (this.hasPendingRegistration()) {
                this.unregisterPresence(false);
            }

        }
        // Set last, so observers see the state after the timer and unregister work has started.
        this.state.setValue(state);
    }

    private String getStateLabel(PresenceRegistrationStatus state, String leftEarlyText) {
        switch(state) {
            case REGISTER_EVENT: {
                // Empty while no event has been loaded.
                return currentEvent.getValue() != null ? currentEvent.getValue().getNameLong() : "";
            }

            case LEFT_EARLY: {
                return leftEarlyText;
            }
        }

        return ResourcesUtil.getString(state.getTitleRes());
    }

    private String getStateDescription(PresenceRegistrationStatus state) {
        switch(state) {
            case REGISTER_EVENT: {
                return currentEvent.getValue() != null ? ResourcesUtil.getFormattedString(R.string.attendance_time_from_to, currentEvent.getValue().getStartTime(), currentEvent.getValue().getEndTime()) : "";
            }

            case PRESENT_EVENT: {
                return currentEvent.getValue() != null ? ResourcesUtil.getFormattedString(R.string.presence_registration_class_end, currentEvent.getValue().getEndTime()) : "";
            }

            case REGISTER_ROOM:
            case PRESENT_ROOM:
                // Room states show the room id looked up from the first detected beacon instead of
                // a fixed resource.
                return getRoomIdForCurrentBeacon();
        }

        return ResourcesUtil.getString(state.getDescriptionRes());
    }


    // Looks up the room id configured for the first detected beacon and remembers it for registration.
    private String getRoomIdForCurrentBeacon() {
        // Uses the manager's first in-range region; the resource arrays are read as parallel lists
        // indexed together.
        BeaconRegion region = presenceManager.beacons.get(0);
        String[] beaconUuIds = ResourcesUtil.getStringArray(R.array.presence_registration_beacon_uuid);
        String[] beaconRoomIds = ResourcesUtil.getStringArray(R.array.presence_registration_beacon_room_id);
        int[] beaconMajor = ResourcesUtil.getIntegerArray(R.array.presence_registration_beacon_major);
        int[] beaconMinor = ResourcesUtil.getIntegerArray(R.array.presence_registration_beacon_minor);

        for(int i = 0; i < beaconUuIds.length; ++i) {
            // The UUID is compared case-insensitively; major and minor are compared as decimal
            // text.
            if (beaconUuIds[i].equalsIgnoreCase(region.getUuid().toString()) && String.valueOf(beaconMajor[i]).equals(region.getMajor().toString()) && String.valueOf(beaconMinor[i]).equals(region.getMinor().toString())) {
                roomId = beaconRoomIds[i];

                return roomId;
            }
        }

        // With no match, the arrays are logged and an empty string is shown, while roomId keeps
        // its earlier value.
        String errorMessage = ((tag + "_getRoomIdForCurrentBeacon() - roomId was not found, ") + "region: " + region + " ") + "beaconUuIds: " + Arrays.toString(beaconUuIds) + " ";
        errorMessage = errorMessage + "beaconRoomId: " + Arrays.toString(beaconRoomIds) + " ";
        errorMessage = errorMessage + "beaconMajor: " + Arrays.toString(beaconMajor) + " ";
        errorMessage = errorMessage + "beaconMinor: " + Arrays.toString(beaconMinor);
        this.logger.logError(errorMessage, new Resources.NotFoundException());

        return "";
    }

    private void loadTimetableEvents(boolean forcedRefresh) {
        isLoading.setValue(true);
        // Each call attaches a new source; its handler both updates the loading flag and triggers
        // the manager refresh.
        toastMessage.addSource(this.timetableRepository.getTimetable(1, forcedRefresh),
                this::handleTimetableEventsResult);
    }

    private void handleTimetableEventsResult(Resource<List<TimetableEvent>> resource) {
        if (resource != null) {
            isLoading.setValue(resource.status == ErrorType.LOADING);

            if (resource.hasData()) {
                if (!resource.getData().isEmpty()) {
                    // The first event of the whole list, not of the manager's current events,
                    // becomes currentEvent.
                    this.currentEvent.setValue(resource.getData().get(0));
                }

                // Passes the list on, which recomputes the current events and rebuilds the
                // monitored beacons.
                this.presenceManager.setTimetableEvents(resource.getData());
            } else if (resource.isError()) {
                String errorMessage = this.tag + "_makeCallForTimetableEvents() - something went wrong, networkError: " + resource.getError();
                this.logger.logError(errorMessage, new Exception());

                this.toastMessage.setValue(R.string.presence_registration_toast_error_message);
            }
        }

        // Runs for every emission, including LOADING and null ones.
        presenceManager.refreshState();
    }


    private void handleBeaconRegistrationResult(Resource<BeaconId> resource) {
        if (resource != null) {
            isLoading.setValue(resource.status == ErrorType.LOADING);

            if (resource.isSuccess() && resource.hasData() &&
                    StringUtils.isNotNullOrEmpty(resource.getData().getId())) {
                // The stored beacon text is what the manager later compares with detected regions
                // when it reports presence.
                SharedPreferencesLocalStorage.getInstance().registerPresenceRegistrationEvent(resource.getData().getId());
                SharedPreferencesLocalStorage.getInstance().registerPresenceRegistrationBeacon(String.valueOf(presenceManager.beacons.get(0)));
            } else if (resource.isError()) {
                toastMessage.setValue(R.string.presence_registration_toast_error_message);
            }

            // Only non-null emissions refresh, LOADING and error ones included.
            presenceManager.refreshState();
        }
    }

    /**
     * refreshAfter gates the refresh for every non-null emission, including errors and
     * LOADING, not only success.
     */
    private void handleUnregisterResult(boolean refreshAfter, Resource<Void> resource) {
        if (resource != null) {
            isLoading.setValue(resource.status == ErrorType.LOADING);

            if (resource.isSuccess()) {
                SharedPreferencesLocalStorage.getInstance().unregisterPresenceRegistrationEvent();
                SharedPreferencesLocalStorage.getInstance().unregisterPresenceRegistrationBeacon();
            } else if (resource.isError()) {
                this.toastMessage.setValue(R.string.presence_registration_toast_error_message);
            }

            if (refreshAfter) {
                presenceManager.refreshState();
            }
        }

    }


    private void enableBluetooth() {
        // enable() only starts switching the adapter on, so this immediate refresh may still see
        // Bluetooth as off.
        BluetoothAdapter.getDefaultAdapter().enable();

        presenceManager.refreshState();
    }

    private void requestLocationAccess() {
        boolean locationEnabled = DeviceConnectivityUtils.isGpsEnabled();
        boolean permissionGranted = DeviceConnectivityUtils.hasCoarseLocationPermission();

        // Below API 23, location permission is granted at install, so only newer versions ask at
        // runtime. With permission present and location services off, the system location settings
        // screen opens if something can handle the intent.
        if (Build.VERSION.SDK_INT >= 23 && !permissionGranted) {
            this.permissionRequest.call();
        } else if (!locationEnabled) {
            CommonIntentsUtils.startIntentIfResolvable(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
        }

    }

    private void registerRoom() {
        this.registerPresence(this.roomId, false);
    }

    private void registerEvent() {
        // With no loaded event, or an empty id, nothing is sent and no loading is shown.
        if (this.currentEvent.getValue() != null && !this.currentEvent.getValue().getId().isEmpty()) {
            this.registerPresence(this.currentEvent.getValue().getId(), true);
        }

    }

    private void registerPresence(String id, boolean isEvent) {
        isLoading.setValue(true);
        this.toastMessage.addSource(this.presenceRepository.registerPresence(id, isEvent), this::handleBeaconRegistrationResult);
    }

    // Counts down the remaining allowed away time, measured from the stored moment of leaving.
    private void startLeaveEarlyCountdown() {
        final String leaveEarlyTime = SharedPreferencesLocalStorage.getInstance().getPresenceRegistrationTimeForLeavingEarly();
        // Nothing is counted while no leaving moment is stored, for example when the away time is
        // zero and LeaveEarlyHandler stored none.
        if (leaveEarlyTime == null || leaveEarlyTime.isEmpty()) return;

        long startTime;
        BaseDateTime startDateTime = DateTimeUtils.parseDateTime(leaveEarlyTime);
        if (startDateTime != null) {
            startTime = startDateTime.getMillis();
        } else {
            // An unparseable moment counts from the epoch.
            startTime = 0L;
        }

        long currentTime = DateTimeUtils.now().getMillis();
        long maxTime = (config.getMaximumAllowedAwayTime() * 1000);
        // Remaining time is the allowed away time minus the time since leaving: 300 seconds
        // allowed and a leave 120 seconds ago give 180000 ms.
        long millisecondsToCountdown = maxTime - (currentTime - startTime);
        // Cancelling first keeps repeated LEFT_EARLY reports from running several timers at once.
        if (this.leaveEarlyTimer != null) this.leaveEarlyTimer.cancel();
        this.leaveEarlyTimer = new CountDownTimer(millisecondsToCountdown, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Drops the sub-second part so the text shows whole seconds: 179450 ms becomes
                // 179000 ms, printed in words as 2 minutes and 59 seconds.
                Period consideredLeftFullPeriod = new Period(millisUntilFinished / 1000L * 1000L);
                String periodString = PeriodFormat.wordBased(Locale.getDefault()).print(consideredLeftFullPeriod);

                PresenceRegistrationViewModel.this.leftEarlyText.setValue(ResourcesUtil.getFormattedString(R.string.presence_registration_left_early, periodString));
            }

            // No final text is set; when the away time ends, LeaveEarlyHandler's own timeout
            // deletes the presence.
            @Override
            public void onFinish() {
            }
        };
        this.leaveEarlyTimer.start();
    }

    private boolean hasPendingRegistration() { return presenceRepository.isPresenceRegistered(); }

    private void unregisterPresence(boolean refreshAfter) {
        isLoading.setValue(true);
        // The stored event id identifies the presence to delete.
        String attendanceId = SharedPreferencesLocalStorage.getInstance().getRegisteredPresenceRegistrationEvent();
        this.toastMessage.addSource(this.presenceRepository.unregisterPresence(attendanceId),
                (resource) -> this.handleUnregisterResult(refreshAfter, resource));
    }




}
