package com.velsazo.mijnstucommapp.controller.screens.presence_registration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velsazo.mijnstucommapp.config.ConfigHandler;
import com.velsazo.mijnstucommapp.models.config.Config;
import com.velsazo.mijnstucommapp.models.config.Module;
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage;
import com.velsazo.mijnstucommapp.models.timetable.TimetableEvent;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import beacon.BeaconIdentifier;
import beacon.BeaconRegion;
import scanner.BeaconScanner;

/**
 * The timetable mode of the presence manager: today's events set the registration window and the
 * beacons, and a stored registration whose beacon is gone is left early only before the event's last
 * allowed away time (600 s here, with 600 s to register before and 900 s after the start).
 */
@RunWith(RobolectricTestRunner.class)
public class PresenceRegistrationRulesTest {
    /** A beacon only these events carry, so no other test brings it into range. */
    private static final BeaconRegion ROOM = new BeaconRegion("radio",
            BeaconIdentifier.fromUuid(UUID.fromString("f7826da6-4fa2-4e98-8024-bc5b71e0893e")), BeaconIdentifier.fromInt(2), BeaconIdentifier.fromInt(201));

    private PresenceRegistrationManager manager;
    private final List<PresenceRegistrationStatus> statuses = new ArrayList<>();

    @Before
    public void timetableModeManager() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The app's own manager keeps the config handler it was made with, for the whole process; when it
        // is made here, it gets the data set's settings (room mode), as after a login.
        ConfigHandler.setInstanceWithConfig(config(false));
        PresenceRegistrationManager.getInstance();
        // A manager of its own, made as the singleton is, that reads a timetable-mode config.
        ConfigHandler.setInstanceWithConfig(config(true));
        Constructor<PresenceRegistrationManager> constructor = PresenceRegistrationManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        manager = constructor.newInstance();
        manager.addListener(statuses::add);
    }

    private static Config config(boolean useTimetable) {
        String json = "{\"presence_registration\": {\"name\": \"presence_registration\", \"settings\": {\"use_timetable\": " + useTimetable + ","
                + " \"maximum_allowed_away_time\": \"600\", \"maximum_registration_time_after_start\": \"900\", \"register_time_before_start\": \"600\"}}}";
        Map<String, Module> modules = new Gson().fromJson(json, new TypeToken<Map<String, Module>>() {}.getType());
        return new Config(modules);
    }

    @After
    public void outOfRange() {
        BeaconScanner.setBeaconsInRange();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An event in the beacon's room from now plus the given minutes. */
    private static TimetableEvent event(int startMinutes, int endMinutes) {
        DateTime now = DateTime.now();
        String json = "{\"id\": \"les\", \"startDate\": \"" + now.plusMinutes(startMinutes) + "\", \"endDate\": \"" + now.plusMinutes(endMinutes) + "\","
                + " \"long_name\": \"Wiskunde\", \"locations\": [{\"name\": \"Gebouw A\", \"rooms\": [{\"name\": \"A2.01\","
                + " \"beacons\": [{\"uuid\": \"f7826da6-4fa2-4e98-8024-bc5b71e0893e\", \"major\": \"2\", \"minor\": \"201\"}]}]}]}";
        return new Gson().fromJson(json, TimetableEvent.class);
    }

    private PresenceRegistrationStatus statusWith(List<TimetableEvent> events, BeaconRegion... inRange) {
        manager.setTimetableEvents(events);
        BeaconScanner.setBeaconsInRange(inRange);
        shadowOf(Looper.getMainLooper()).idle();
        manager.refreshState();
        return statuses.get(statuses.size() - 1);
    }

    @Test
    public void theRegistrationWindowComesFromTodaysEvents() {
        assertEquals(PresenceRegistrationStatus.NO_CLASSES, statusWith(Collections.emptyList(), ROOM));
        // Registration opens 600 s before the start: not yet at 11 minutes, open at 9.
        assertEquals(PresenceRegistrationStatus.NO_CLASSES, statusWith(Collections.singletonList(event(11, 60)), ROOM));
        assertEquals(PresenceRegistrationStatus.REGISTER_EVENT, statusWith(Collections.singletonList(event(9, 60)), ROOM));
        // The event's own beacon decides the room.
        assertEquals(PresenceRegistrationStatus.WRONG_ROOM, statusWith(Collections.singletonList(event(9, 60))));
        // It closes 900 s after the start.
        assertEquals(PresenceRegistrationStatus.REGISTER_EVENT, statusWith(Collections.singletonList(event(-14, 60)), ROOM));
        assertEquals(PresenceRegistrationStatus.ERROR, statusWith(Collections.singletonList(event(-16, 60)), ROOM));
    }

    @Test
    public void leavingWithinTheLastAwayTimeOfTheEventIsNotLeavingEarly() {
        SharedPreferencesLocalStorage.getInstance().registerPresenceRegistrationEvent("p-1");
        SharedPreferencesLocalStorage.getInstance().registerPresenceRegistrationBeacon(String.valueOf(ROOM));
        assertEquals(PresenceRegistrationStatus.PRESENT_EVENT, statusWith(Collections.singletonList(event(-50, 30)), ROOM));
        assertEquals(PresenceRegistrationStatus.NO_CLASSES, statusWith(Collections.singletonList(event(-50, 9))));
        assertEquals(PresenceRegistrationStatus.LEFT_EARLY, statusWith(Collections.singletonList(event(-50, 11))));
    }
}
