/*
 * Runs the presence screen end to end under Robolectric for the data set's student. Each test
 * starts a local Server on port 8089, logs in, opens the screen through More, and moves the
 * ROOM_A101 beacon in and out of range with BeaconScanner.setBeaconsInRange. A check-in or
 * check-out is confirmed three ways: by the screen's label and button, by the registration id kept
 * in SharedPreferencesLocalStorage, and by the server answering 409 to a call the test makes
 * itself. The away-time countdown is driven by advancing the main looper's clock instead of
 * waiting. Setup puts Bluetooth, GPS and location permission in the ready state, and the last test
 * turns them off again to walk through each device check.
 */
package com.velsazo.mijnstucommapp.controller.screens.presence_registration;

import static com.velsazo.mijnstucommapp.ScreenTestSupport.findText;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.logInAsStudent;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitFor;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitIdle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velsazo.mijnstucommapp.controller.screens.main_activity.MainActivity;
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage;
import com.velsazo.rocwestbrabant.R;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.UUID;

import backend.Server;
import beacon.BeaconIdentifier;
import beacon.BeaconRegion;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import scanner.BeaconScanner;

/**
 * Presence registration as the data set's student reaches it from More, with the beacon of room A1.01
 * coming into and out of range as the radio would report it.
 */
@RunWith(RobolectricTestRunner.class)
public class PresenceRegistrationTest {
    /**
     * The region the tests report as in range: a UUID and two integer identifiers under the name
     * "radio". Once this region is in range, the screen shows room A1.01, which checkIn asserts.
     */
    private static final BeaconRegion ROOM_A101 = new BeaconRegion("radio",
            BeaconIdentifier.fromUuid(UUID.fromString("f7826da6-4fa2-4e98-8024-bc5b71e0893e")), BeaconIdentifier.fromInt(1), BeaconIdentifier.fromInt(101));

    /**
     * A new server is started before each test and stopped after it, so every test starts from the
     * data set's fresh state.
     */
    private Server server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() {
        // The port must match the base URL in call() and the one the app is pointed at; a mismatch
        // leaves the screen waiting.
        server = Server.start(8089);
        // Location permission, Bluetooth and GPS all start on, so the screen skips its device
        // checks and goes straight to the beacon state.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void stopServer() throws InterruptedException {
        // Empties the range first so the next test does not begin with this test's beacon, since
        // the setter is static; the short idle lets the screen handle the change before the server
        // goes away.
        BeaconScanner.setBeaconsInRange();
        waitIdle(2);
        server.stop();
    }

    /**
     * Taps the More tab, then the "Aanwezigheid" row. The click goes to the text's parent, which
     * is the clickable row. The method returns once the presence label exists, before it holds any
     * particular status.
     */
    private static MainActivity openPresenceRegistration() throws InterruptedException {
        MainActivity main = logInAsStudent();
        waitIdle(20);
        main.findViewById(R.id.More).performClick();
        waitIdle(10);
        ((View) findText(main.findViewById(R.id.navigationList), "Aanwezigheid").getParent()).performClick();
        waitFor(() -> main.findViewById(R.id.presenceLabel) != null);
        return main;
    }

    /**
     * Casts to TextView, which covers the action button too, because Button extends TextView.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static void waitForLabel(MainActivity main, String label) throws InterruptedException {
        // Matches by prefix because some labels end in a changing part, such as the minutes left.
        waitFor(() -> text(main, R.id.presenceLabel).startsWith(label));
    }

    /**
     * An empty string means no registration is stored; the tests check isEmpty rather than null.
     */
    private static String registration() {
        return SharedPreferencesLocalStorage.getInstance().getRegisteredPresenceRegistrationEvent();
    }

    /** The answer code of the replacement server to the student's own request. */
    private static int call(String method, String path, String json) throws IOException {
        RequestBody body = json == null ? RequestBody.create(new byte[0]) : RequestBody.create(json, MediaType.get("application/json"));
        // Uses the access token the app stored at login, so the server treats the request as
        // coming from the same student.
        Request request = new Request.Builder().url("http://localhost:8089/api/" + path).method(method, body)
                .header("Authorization", "Bearer " + SharedPreferencesLocalStorage.getInstance().getAccessToken()).build();
        // try-with-resources closes the response, which frees its connection; only the status code
        // is read.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.code();
        }
    }

    /**
     * Precondition: the room's beacon is already in range. The method waits for the in-room
     * status, taps Aanwezig, then waits until both the stored id and the button text have changed.
     * Checking only one of them could pass before the other has caught up.
     */
    private static void checkIn(MainActivity main) throws InterruptedException {
        waitForLabel(main, "Je bent in het lokaal");
        assertEquals("A1.01", text(main, R.id.presenceDescription));
        assertEquals("Aanwezig", text(main, R.id.presenceActionButton));
        main.findViewById(R.id.presenceActionButton).performClick();
        waitFor(() -> !registration().isEmpty() && "Afmelden".equals(text(main, R.id.presenceActionButton)));
        assertEquals("Je bent aanwezig gemeld", text(main, R.id.presenceLabel));
    }

    @Test
    public void checkInLeaveTheRoomAndTheAppChecksOutAfterTheAllowedAwayTime() throws Exception {
        BeaconScanner.setBeaconsInRange(ROOM_A101);
        MainActivity main = openPresenceRegistration();
        checkIn(main);
        // The id is kept so the test can show later that it survives an absence, and then that the
        // server has closed it.
        String id = registration();
        // The server keeps the check-in: a second one for the room is refused.
        assertEquals(409, call("POST", "presence", "{\"object_id\": \"A1.01\", \"type\": \"room\"}"));

        BeaconScanner.setBeaconsInRange();
        // Right after leaving, the label counts down the allowed away time, and the action button
        // is hidden, so the user cannot act while away.
        waitForLabel(main, "Je bent vertrokken. Over 9 minutes");
        assertEquals(View.GONE, main.findViewById(R.id.presenceActionButton).getVisibility());
        // The config allows 600 seconds away: one second before, the registration still stands.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(599));
        assertEquals(id, registration());
        assertTrue(text(main, R.id.presenceLabel).startsWith("Je bent vertrokken."));
        // The remaining second makes 600 seconds in total. The check-out request then runs, so the
        // test waits for the stored id to clear rather than checking it at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> registration().isEmpty());
        // With no beacon in range and no registration, the screen falls back to its wrong-room
        // status.
        waitForLabel(main, "Verkeerd lokaal");
        // The server refuses to end the registration again, which shows the app's check-out
        // reached it.
        assertEquals(409, call("PATCH", "presence/" + id, null));
    }

    @Test
    public void aLeaveTimeStoredBeforeARestartStillEndsInACheckOut() throws Exception {
        BeaconScanner.setBeaconsInRange(ROOM_A101);
        MainActivity main = openPresenceRegistration();
        checkIn(main);
        String id = registration();
        // The moment of leaving as a run of the app before a restart stored it; its timer went with that run.
        SharedPreferencesLocalStorage.getInstance().setPresenceRegistrationTimeForLeavingEarly(DateTime.now(DateTimeZone.UTC).toString());
        BeaconScanner.setBeaconsInRange();
        waitForLabel(main, "Je bent vertrokken.");
        // Only the looper clock moves here. A check-out after the full 600 seconds shows that the
        // stored leave time is acted on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
        waitFor(() -> registration().isEmpty());
        assertEquals(409, call("PATCH", "presence/" + id, null));
    }

    @Test
    public void comingBackInRangeBeforeTheAwayTimeKeepsTheRegistration() throws Exception {
        BeaconScanner.setBeaconsInRange(ROOM_A101);
        MainActivity main = openPresenceRegistration();
        checkIn(main);
        String id = registration();
        BeaconScanner.setBeaconsInRange();
        waitForLabel(main, "Je bent vertrokken.");
        // Half the allowed away time, so the registration must still be open when the beacon
        // returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        BeaconScanner.setBeaconsInRange(ROOM_A101);
        waitFor(() -> "Afmelden".equals(text(main, R.id.presenceActionButton)));
        // A further full away period passes with the beacon in range, and no check-out follows.
        // Coming back must therefore cancel the pending one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
        waitIdle(5);
        assertEquals(id, registration());
        assertEquals("Je bent aanwezig gemeld", text(main, R.id.presenceLabel));
        // Checking out by hand ends the registration on the server.
        main.findViewById(R.id.presenceActionButton).performClick();
        waitFor(() -> registration().isEmpty());
        // The beacon is still in range, so after a manual check-out the screen offers a new
        // check-in.
        waitForLabel(main, "Je bent in het lokaal");
        assertEquals(409, call("PATCH", "presence/" + id, null));
    }

    @Test
    public void deviceChecksComeOneAtATimeAndTurningBluetoothOffChecksOut() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Registers an activity for the location-settings action. Without it, the package manager
        // has nothing to resolve the intent to, and the screen's start of it would not be
        // recorded.
        Intent locationSettings = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
        ResolveInfo settingsApp = new ResolveInfo();
        settingsApp.activityInfo = new ActivityInfo();
        settingsApp.activityInfo.packageName = "com.android.settings";
        settingsApp.activityInfo.name = "LocationSettings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(locationSettings, settingsApp);
        MainActivity main = openPresenceRegistration();

        // Bluetooth first; its button turns it on.
        waitForLabel(main, "Bluetooth staat uit");
        assertEquals("Bluetooth aanzetten", text(main, R.id.presenceActionButton));
        main.findViewById(R.id.presenceActionButton).performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // Then the permission; its button asks for it.
        waitForLabel(main, "Geen toegang tot locatie");
        main.findViewById(R.id.presenceActionButton).performClick();
        waitIdle(2);
        // Robolectric shows no permission dialog; the request is recorded on the activity's
        // shadow, and the test reads it back from there.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        // The user allows it, and the system hands the answer back.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Hands the result back by calling the activity itself, as the system would after the
        // dialog, using the request code the screen chose.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitIdle(2);
        // Granted with location off, the location settings open; pull to refresh shows that status.
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeRefreshLayout);
        // Reads the layout's private listener by reflection and calls it directly, so the screen
        // refreshes as if the user had pulled.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitForLabel(main, "Locatie staat uit");
        assertEquals("Instellingen", text(main, R.id.presenceActionButton));
        // Location on, as the broadcast the screen listens to tells it; no beacon is in range yet.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Changing the shadow's provider sends no broadcast by itself, so the test sends the one
        // the screen listens for.
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        waitForLabel(main, "Verkeerd lokaal");
        assertEquals(View.GONE, main.findViewById(R.id.presenceActionButton).getVisibility());

        BeaconScanner.setBeaconsInRange(ROOM_A101);
        checkIn(main);
        String id = registration();
        // Bluetooth off while checked in: the status says so and the app checks out on its own.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // As with location, the test sends the state-change broadcast itself after switching the
        // adapter off.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        waitForLabel(main, "Bluetooth staat uit");
        waitFor(() -> registration().isEmpty());
        assertEquals(409, call("PATCH", "presence/" + id, null));
        // The button is shown again with an action to take, unlike the away state, where it is
        // hidden.
        assertFalse(text(main, R.id.presenceActionButton).isEmpty());
    }
}
