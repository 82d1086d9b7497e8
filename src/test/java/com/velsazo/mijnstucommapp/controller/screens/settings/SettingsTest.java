/*
 * Drives the settings screen end to end under Robolectric against a local test server on port
 * 8089, which is started before each test and stopped after it. Each test first calls
 * openSettings. It logs in as the student, taps More and then the settings row, and stores the
 * activity and nav controller in fields that the helpers and assertions read. Rows are found and
 * clicked by their visible Dutch text, so a changed label breaks the lookup.
 * serverNotificationSettings reads back what the server holds, so the notification test checks the
 * server's copy rather than the switch on screen.
 */
package com.velsazo.mijnstucommapp.controller.screens.settings;

import static com.velsazo.mijnstucommapp.ScreenTestSupport.findText;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.logInAsStudent;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitFor;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitIdle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.preference.PreferenceManager;

import com.velsazo.mijnstucommapp.controller.screens.main_activity.MainActivity;
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage;
import com.velsazo.rocwestbrabant.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Server;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Settings of the data set's student, opened from the More menu.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * A new server is started for each test on port 8089, and the URL in
     * serverNotificationSettings must use the same port.
     */
    private Server server;
    /**
     * Set by openSettings; stays null until that runs, so clickRow and the assertions that use it
     * need openSettings first.
     */
    private MainActivity main;
    /**
     * Taken from the nav host after login so that each test can check which destination a click
     * led to.
     */
    private NavController nav;

    @Before
    public void setUp() throws Exception {
        server = Server.start(8089);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits for the Privacyverklaring text to appear instead of a fixed time, because the settings
     * list may render after navigation settles. The final assert fails early if the settings row
     * led somewhere else.
     */
    private void openSettings() throws InterruptedException {
        main = logInAsStudent();
        waitIdle(20);
        nav = Navigation.findNavController(main, R.id.nav_host_fragment);
        main.findViewById(R.id.More).performClick();
        waitIdle(10);
        main.findViewById(R.id.settingsRow).performClick();
        waitFor(() -> findText(main.getWindow().getDecorView(), "Privacyverklaring") != null);
        assertEquals(R.id.Settings, nav.getCurrentDestination().getId());
    }

    /**
     * Clicks the parent of the matching text view, the row that holds the title, rather than the
     * label itself. If no text matches, findText returns null and the call throws, which fails the
     * test.
     */
    private void clickRow(String title) {
        ((View) findText(main.getWindow().getDecorView(), title).getParent()).performClick();
    }

    /**
     * Uses the access token stored at login, so it only works after logInAsStudent. It returns the
     * raw JSON body, and callers match exact substrings of it, so field order and spacing in the
     * server's output matter.
     */
    private static String serverNotificationSettings() throws Exception {
        Request request = new Request.Builder().url("http://localhost:8089/api/user/device/notifications")
                .header("Authorization", "Bearer " + SharedPreferencesLocalStorage.getInstance().getAccessToken()).build();
        // try-with-resources closes the response and its body once the string has been read.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    @Test
    public void themeIsChosenStoredAndAppliedAndThePrivacyStatementShows() throws Exception {
        openSettings();
        // Robolectric's system theme is light: the default follows it.
        assertTrue(findText(main.getWindow().getDecorView(), "Systeem volgen").isShown());
        // The theme row opens a choice dialog; the idle wait lets it show before the latest dialog
        // is fetched.
        clickRow("Donkere modus");
        waitIdle(2);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        findText(dialog, "Licht").performClick();
        waitIdle(5);
        // The choice is stored under dark_mode_theme_type as light_theme and is also applied at
        // once as AppCompat's default night mode.
        assertEquals("light_theme", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("dark_mode_theme_type", null));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        // The list shows the chosen theme beside the item.
        assertTrue(findText(main.getWindow().getDecorView(), "Licht").isShown());
        // The privacy row navigates inside the app, so the test waits for the statement text and
        // then checks the Privacy destination.
        clickRow("Privacyverklaring");
        waitFor(() -> findText(main.getWindow().getDecorView(), "Wij bewaren alleen wat nodig is voor je opleiding.") != null);
        assertEquals(R.id.Privacy, nav.getCurrentDestination().getId());
    }

    @Test
    public void aNotificationSettingSwitchedOnIsSentToTheServer() throws Exception {
        openSettings();
        // Before the switch is touched, the server must report Nieuws, type 3, as disabled; the
        // test relies on the data set starting that way.
        clickRow("Meldingen");
        waitFor(() -> findText(main.getWindow().getDecorView(), "Nieuws") != null);
        assertTrue(serverNotificationSettings().contains("{\"type_id\":3,\"name\":\"Nieuws\",\"enabled\":false}"));
        findText(main.getWindow().getDecorView(), "Nieuws").performClick();
        // The change reaches the server asynchronously, so the server is polled until enabled
        // reads true. The lambda cannot throw checked exceptions, so a failed request is rethrown
        // as an AssertionError and fails the test.
        waitFor(() -> {
            try {
                return serverNotificationSettings().contains("{\"type_id\":3,\"name\":\"Nieuws\",\"enabled\":true}");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void faqAndFeedbackLeaveTheAppForTheSupportSiteAndMail() throws Exception {
        openSettings();
        clickRow("Veelgestelde vragen");
        // Robolectric records started activities instead of launching them, and
        // getNextStartedActivity returns the oldest recorded one.
        Intent site = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://localhost:8089/support", site.getDataString());
        // A fake mail app is registered for exactly this SENDTO mailto intent before Feedback is
        // clicked, so that the intent resolves to an activity.
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@school.example")), mailApp);
        clickRow("Feedback");
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("mailto:support@school.example", mail.getDataString());
        // Both links start outside activities, so the app must still be on the Settings
        // destination.
        assertEquals(R.id.Settings, nav.getCurrentDestination().getId());
    }
}
