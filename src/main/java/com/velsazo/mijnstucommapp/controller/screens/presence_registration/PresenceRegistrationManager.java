/*
 * Decides which presence-registration state to show and broadcasts it to registered listeners,
 * acting both as the single shared instance and as the listener for beacon region updates. Regions
 * to monitor come either from resource arrays or from the rooms of the timetable events that are
 * current. The scanner reports which regions are in range through onRegionStateChanged, which
 * updates the public beacons list and reruns refreshState. refreshState checks network, current
 * events, a stored registration, the registration window, Bluetooth and location, and then
 * detected beacons, and stops at the first check that reports a state. Timing limits are read from
 * the config once, when the instance is built.
 */
package com.velsazo.mijnstucommapp.controller.screens.presence_registration;

import android.content.Context;

import app.util.DateTimeUtils;
import app.util.DeviceConnectivityUtils;
import app.util.NetworkUtils;
import app.util.ResourcesUtil;

import com.velsazo.mijnstucommapp.VelsaZoApplication;
import com.velsazo.mijnstucommapp.config.ConfigProviderPresenceRegistration;
import com.velsazo.mijnstucommapp.models.presenceregistration.Beacon;
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage;
import com.velsazo.mijnstucommapp.models.timetable.Location;
import com.velsazo.mijnstucommapp.models.timetable.Room;
import com.velsazo.mijnstucommapp.models.timetable.TimetableEvent;
import com.velsazo.rocwestbrabant.R;

import beacon.BeaconIdentifier;
import beacon.BeaconRegion;

import monitor.BeaconMonitorListener;

import scanner.BeaconScanner;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;

public class PresenceRegistrationManager
        implements BeaconMonitorListener {

    @FunctionalInterface
    public interface PresenceRegistrationListener {

        void onStateChanged(PresenceRegistrationStatus state);
    }

    private static final PresenceRegistrationManager INSTANCE = new PresenceRegistrationManager();

    /**
     * Copy-on-write, so listeners added or removed while notifyListeners is iterating, for example
     * from inside a callback, do not disturb the loop.
     */
    private final List<PresenceRegistrationListener> listeners = new CopyOnWriteArrayList();

    /**
     * The full list last passed to setTimetableEvents.
     */
    private final List<TimetableEvent> timetableEvents = new ArrayList<>();

    /**
     * The subset of timetableEvents whose span, from registration opening to end, contained the
     * moment of the last updateTodayEvents call.
     */
    private final List<TimetableEvent> todayEvents = new ArrayList<>();

    private final ConfigProviderPresenceRegistration config = new ConfigProviderPresenceRegistration();

    private final BeaconScanner beaconScanner = new BeaconScanner(this);

    /**
     * Field initializers run in declaration order, so listeners and config are already set when
     * this handler registers itself with the not-yet-finished instance.
     */
    private final LeaveEarlyHandler leaveEarlyHandler = new LeaveEarlyHandler(this);

    /**
     * These three limits are in seconds, as the minusSeconds and plusSeconds calls that use them
     * show.
     */
    private final int maxRegistrationTimeAfterStart = config.getMaximumRegistrationTimeAfterStart();

    private final int registerTimeBeforeStart = config.getRegisterTimeBeforeStart();

    private final int maxAllowedAwayTime = config.getMaximumAllowedAwayTime();

    /**
     * Regions currently reported in range; the view model reads the first element for the room
     * lookup and for storing the registered beacon.
     */
    public final List<BeaconRegion> beacons = new ArrayList<>();





    private PresenceRegistrationManager() {
        // Runs before any timetable is set, so in timetable mode the first monitored list is empty
        // until setTimetableEvents rebuilds it.
        this.reloadBeacons();
    }

    public static PresenceRegistrationManager getInstance() { return INSTANCE; }


    private void notifyListeners(PresenceRegistrationStatus state) {
        for (PresenceRegistrationListener listener : listeners) {
            listener.onStateChanged(state);
        }
    }

    public void addListener(PresenceRegistrationListener listener) { this.listeners.add(listener); }

    public void removeListener(PresenceRegistrationListener listener) { this.listeners.remove(listener); }


    /**
     * Every call notifies exactly one state, either directly or through checkBluetoothAndLocation;
     * with the timetable off, both event checks are skipped.
     */
    public void refreshState() {
        if (!NetworkUtils.isNetworkAvailable()) {
            this.notifyListeners(PresenceRegistrationStatus.NO_INTERNET);
            return;
        }

        if (isTimetableUsed() && !this.updateTodayEvents()) {
            this.notifyListeners(PresenceRegistrationStatus.NO_CLASSES);
            return;
        }

        // A stored registration is reported before the window check, so a registered user still
        // gets a state after the window closes.
        if (this.handleRegisteredPresence()) return;

        if (isTimetableUsed() && !this.isInRegistrationWindow()) {
            this.notifyListeners(PresenceRegistrationStatus.ERROR);
            return;
        }

        if (this.checkBluetoothAndLocation()) {
            if (!this.hasBeacons()) {
                this.notifyListeners(PresenceRegistrationStatus.WRONG_ROOM);
            } else {
                this.notifyListeners(isTimetableUsed() ? PresenceRegistrationStatus.REGISTER_EVENT : PresenceRegistrationStatus.REGISTER_ROOM);
            }
        }

    }

    /**
     * Beacons are rebuilt from today's events of the list passed in here.
     */
    public void setTimetableEvents(List<TimetableEvent> timetableEvents) {
        this.timetableEvents.clear();
        this.timetableEvents.addAll(timetableEvents);
        // Current events must be recomputed before reloadBeacons, because the timetable path
        // builds regions only from todayEvents.
        this.updateTodayEvents();
        this.reloadBeacons();
    }


    

    @Override
    public Context getContext() { return VelsaZoApplication.appContext; }

    

    @Override
    public void onRegionEntered(BeaconRegion region) { }

    @Override
    public void onRegionExited(BeaconRegion region) { }

    @Override
    public void onRegionStateChanged(int state, BeaconRegion beacon) {
        // State 0 removes the region; any other value adds it once, so the list holds no
        // duplicates as judged by equals.
        if (state == 0) {
            this.beacons.remove(beacon);
        } else if (!this.beacons.contains(beacon)) {
            this.beacons.add(beacon);
        }

        // Each region change re-evaluates the whole state.
        this.refreshState();
    }


    

    private boolean hasBeacons() { return !this.beacons.isEmpty(); }

    private boolean isRegisteredBeaconAvailable() {
        if (this.beacons.isEmpty()) {
            return false;
        } else {
            for(BeaconRegion beacon : this.beacons) {
                // Regions are matched by string form: on a successful registration the view model
                // stores String.valueOf of a region, and that text is compared with each detected
                // region here.
                String beaconRegion = String.valueOf(beacon);
                if (SharedPreferencesLocalStorage.getInstance().getRegisteredPresenceRegistrationBeacon().equals(beaconRegion)) {
                    return true;
                }
            }

            return false;
        }
    }


    /**
     * Checks Bluetooth, then location permission, then location services, and notifies only the
     * first that fails, so a caller must not notify again when this returns false.
     */
    private boolean checkBluetoothAndLocation() {
        if (DeviceConnectivityUtils.isBluetoothEnabled()) {
            if (DeviceConnectivityUtils.hasCoarseLocationPermission()) {
                if (DeviceConnectivityUtils.isGpsEnabled()) {
                    return true;
                } else {
                    this.notifyListeners(PresenceRegistrationStatus.NO_LOCATION_ENABLED);
                }
            } else {
                this.notifyListeners(PresenceRegistrationStatus.NO_LOCATION_PERMISSION);
            }
        } else {
            this.notifyListeners(PresenceRegistrationStatus.NO_BLUETOOTH_ENABLED);
        }

        return false;
    }



    /**
     * True if now lies strictly between start minus registerTimeBeforeStart and start plus
     * maxRegistrationTimeAfterStart for any current event. For example, a 09:00 start with 600 and
     * 900 seconds gives 08:50 to 09:15. Events whose start does not parse are skipped.
     */
    private boolean isInRegistrationWindow() {
        boolean isInWindow = false;

        for (TimetableEvent event : this.todayEvents) {
            LocalDateTime startTime = getStartTime(event);
            if (startTime != null) {
                LocalDateTime startMinusRegisterTime = startTime.minusSeconds(this.registerTimeBeforeStart);
                LocalDateTime registrationDeadline = startTime.plusSeconds(this.maxRegistrationTimeAfterStart);
                if (isWithinInterval(startMinusRegisterTime, registrationDeadline)) {
                    isInWindow = true;
                }
            }
        }

        return isInWindow;
    }

    /**
     * True once now is past some current event's end minus maxAllowedAwayTime; an end of 10:00
     * with 300 seconds gives true from 09:55 on. The first match ends the loop.
     */
    private boolean isWithinAllowedAwayTime() {
        boolean isInAllowedWindow = false;

        LocalDateTime now = DateTimeUtils.nowUtc().toLocalDateTime();
        for (TimetableEvent event : this.todayEvents) {
            LocalDateTime endTime = getEndTime(event);
            if (endTime != null) {
                LocalDateTime endMinusAllowedTime = endTime.minusSeconds(this.maxAllowedAwayTime);
                if (endMinusAllowedTime.isBefore(now)) {
                    isInAllowedWindow = true;
                    break;
                }
            }
        }

        return isInAllowedWindow;
    }

    /**
     * Rebuilds todayEvents from scratch and returns whether any event qualifies. The span runs
     * from registerTimeBeforeStart seconds before the start to the end itself, and events with an
     * unparseable start are dropped.
     */
    private boolean updateTodayEvents() {
        this.todayEvents.clear();
        for (TimetableEvent event : this.timetableEvents) {
            LocalDateTime startTime = getStartTime(event);
            if (startTime != null) {
                LocalDateTime startMinusRegisterTime = startTime.minusSeconds(this.registerTimeBeforeStart);
                LocalDateTime endTime = getEndTime(event);
                if (isWithinInterval(startMinusRegisterTime, endTime)) {
                    this.todayEvents.add(event);
                }
            }
        }
        return !this.todayEvents.isEmpty();
    }

    // Both bounds are checked before the results are combined.
    private static boolean isWithinInterval(LocalDateTime start, LocalDateTime end) {
        LocalDateTime now = DateTimeUtils.nowUtc().toLocalDateTime();
        boolean isAfterStart = now.isAfter(start);
        boolean isBeforeEnd = now.isBefore(end);
        return isAfterStart && isBeforeEnd;
    }

    /**
     * Returns null when parseDateTimeUtc gives null; otherwise the zone is dropped and only the
     * local date-time is kept.
     */
    private static LocalDateTime getEndTime(TimetableEvent event) {
        DateTime endDate = DateTimeUtils.parseDateTimeUtc(event.endDate);
        if (endDate == null) return null;

        return endDate.toLocalDateTime();
    }

    private static LocalDateTime getStartTime(TimetableEvent event) {
        DateTime startDate = DateTimeUtils.parseDateTimeUtc(event.startDate);
        if (startDate == null) return null;

        return startDate.toLocalDateTime();
    }

    private boolean isTimetableUsed() { return this.config.shouldUseTimetableInPresenceRegistration(); }


    // Reports the state of a stored registration; returns true when one exists.
    private boolean handleRegisteredPresence() {
        // A stored event id, not a live beacon, marks a registration. With one stored, the method
        // returns true even when the Bluetooth or location check fails and notifies its own state.
        if (!SharedPreferencesLocalStorage.getInstance().getRegisteredPresenceRegistrationEvent().isEmpty()) {
            if (this.checkBluetoothAndLocation()) {
                if (this.isRegisteredBeaconAvailable()) {
                    this.notifyListeners(isTimetableUsed() ? PresenceRegistrationStatus.PRESENT_EVENT : PresenceRegistrationStatus.PRESENT_ROOM);
                } else if (this.isWithinAllowedAwayTime() && !leaveEarlyHandler.hasLeftEarly()) {
                    this.notifyListeners(PresenceRegistrationStatus.NO_CLASSES);
                } else {
                    this.notifyListeners(PresenceRegistrationStatus.LEFT_EARLY);
                }
            }

            return true;
        }

        return false;
    }


    private void reloadBeacons() {
        // The config flag is read on each call, so every reload picks the source matching the
        // current setting.
        if (config.shouldUseTimetableInPresenceRegistration()) {
            this.loadBeaconsFromTimetable();
        } else {
            this.loadBeaconsFromResources();
        }
    }

    /**
     * The UUID, major and minor arrays must have equal lengths; otherwise no regions are built and
     * the scanner is started with an empty list. UUID.fromString throws on a malformed entry.
     */
    private void loadBeaconsFromResources() {
        List<BeaconRegion> newBeacons = new ArrayList<>();

        String[] beaconUuIds = ResourcesUtil.getStringArray(R.array.presence_registration_beacon_uuid);
        int[] beaconMajor = ResourcesUtil.getIntegerArray(R.array.presence_registration_beacon_major);
        int[] beaconMinor = ResourcesUtil.getIntegerArray(R.array.presence_registration_beacon_minor);

        byte[] seed = new byte[20];
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(seed);

        if (beaconUuIds.length == beaconMajor.length && beaconUuIds.length == beaconMinor.length) {
            for (int i = 0; i < beaconUuIds.length; i++) {
                // Each region's identifier is a fresh random integer as text, so a rebuild gives
                // the same beacons new identifiers.
                BeaconRegion beaconRegion = new BeaconRegion(String.valueOf(secureRandom.nextInt()), BeaconIdentifier.fromUuid(UUID.fromString(beaconUuIds[i])),
                        BeaconIdentifier.fromInt(beaconMajor[i]), BeaconIdentifier.fromInt(beaconMinor[i]));
                newBeacons.add(beaconRegion);
            }
        }

        // Monitoring is started with the new list on every reload.
        this.beaconScanner.startMonitoring(newBeacons);
    }

    private void loadBeaconsFromTimetable() {
        List<BeaconRegion> newBeacons = new ArrayList<>();

        for (TimetableEvent todayEvent : todayEvents) {
            collectBeacons(newBeacons, todayEvent);
        }

        this.beaconScanner.startMonitoring(newBeacons);
    }

    /**
     * Appends one region per beacon in each room of the event. Beacons missing a major or minor
     * are skipped, and a non-numeric major or minor makes Integer.parseInt throw.
     */
    private void collectBeacons(List<BeaconRegion> newBeacons, TimetableEvent event) {
        byte[] seed = new byte[20];
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(seed);

        Location[] locations = event.getLocations();
        for (Location location : locations) {
            Room[] rooms = location.getRooms();
            for (Room room : rooms) {
                Beacon[] beacons = room.getBeacons();
                for (Beacon beacon : beacons) {
                    UUID uuid = UUID.fromString(beacon.getUuid());
                    if (beacon.getMajor() != null && beacon.getMinor() != null) {
                        int major = Integer.parseInt(beacon.getMajor());
                        int minor = Integer.parseInt(beacon.getMinor());
                        BeaconRegion beaconRegion = new BeaconRegion(String.valueOf(secureRandom.nextInt()), BeaconIdentifier.fromUuid(uuid),
                                BeaconIdentifier.fromInt(major), BeaconIdentifier.fromInt(minor));
                        newBeacons.add(beaconRegion);
                    }
                }
            }
        }
    }
}
