package com.velsazo.mijnstucommapp.controller.screens.settings;

import static com.velsazo.mijnstucommapp.ScreenTestSupport.findText;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.logInAsStudent;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitFor;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitIdle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

import com.velsazo.mijnstucommapp.CoreStartTest;
import com.velsazo.mijnstucommapp.controller.screens.main_activity.MainActivity;
import com.velsazo.mijnstucommapp.controller.screens.settings.main.SettingsViewModel;
import com.velsazo.mijnstucommapp.models.config.ConfigModule;
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage;
import com.velsazo.rocwestbrabant.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import backend.Server;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Settings of the data set's student, opened from the More menu.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Server server;
    private MainActivity main;
    private NavController nav;

    @Before
    public void setUp() throws Exception {
        server = Server.start(8089);
    }

    @After
    public void tearDown() {
        server.stop();
    }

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

    private void clickRow(String title) {
        ((View) findText(main.getWindow().getDecorView(), title).getParent()).performClick();
    }

    private static String serverNotificationSettings() throws Exception {
        Request request = new Request.Builder().url("http://localhost:8089/api/user/device/notifications")
                .header("Authorization", "Bearer " + SharedPreferencesLocalStorage.getInstance().getAccessToken()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    @Test
    public void themeIsChosenStoredAndAppliedAndThePrivacyStatementShows() throws Exception {
        openSettings();
        // Robolectric's system theme is light: the default follows it.
        assertTrue(findText(main.getWindow().getDecorView(), "Systeem volgen").isShown());
        clickRow("Donkere modus");
        waitIdle(2);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        findText(dialog, "Licht").performClick();
        waitIdle(5);
        assertEquals("light_theme", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("dark_mode_theme_type", null));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        // The list shows the chosen theme beside the item.
        assertTrue(findText(main.getWindow().getDecorView(), "Licht").isShown());
        clickRow("Privacyverklaring");
        waitFor(() -> findText(main.getWindow().getDecorView(), "Wij bewaren alleen wat nodig is voor je opleiding.") != null);
        assertEquals(R.id.Privacy, nav.getCurrentDestination().getId());
    }

    @Test
    public void aNotificationSettingSwitchedOnIsSentToTheServer() throws Exception {
        openSettings();
        clickRow("Meldingen");
        waitFor(() -> findText(main.getWindow().getDecorView(), "Nieuws") != null);
        assertTrue(serverNotificationSettings().contains("{\"type_id\":3,\"name\":\"Nieuws\",\"enabled\":false}"));
        findText(main.getWindow().getDecorView(), "Nieuws").performClick();
        waitFor(() -> {
            try {
                return serverNotificationSettings().contains("{\"type_id\":3,\"name\":\"Nieuws\",\"enabled\":true}");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    private static ConfigModule item(SettingsViewModel viewModel, String name) {
        for (ConfigModule section : viewModel.modules.getValue()) {
            for (ConfigModule module : section.modules()) {
                if (module.name().equals(name)) return module;
            }
        }
        throw new AssertionError(name);
    }

    private static int destinationOf(SettingsViewModel viewModel, String name) {
        viewModel.navigationBundle.setValue(null);
        viewModel.onSettingsItemClick(item(viewModel, name));
        return viewModel.navigationBundle.getValue().getInt("navigation_screen");
    }

    @Test
    public void eachItemOpensItsScreenOrLink() throws Exception {
        CoreStartTest.storeConfig(new String(Files.readAllBytes(Paths.get("stubs/backend/data/config.json")), StandardCharsets.UTF_8).replace("{base}", "http://localhost:8089"));
        SettingsViewModel viewModel = new SettingsViewModel();
        assertEquals(R.id.action_Settings_to_NotificationSettings, destinationOf(viewModel, "manage_notifications"));
        assertEquals(R.id.action_Settings_to_TimetableSettings, destinationOf(viewModel, "manage_timetable_subscriptions"));
        assertEquals(R.id.action_Settings_to_PasscodeSettings, destinationOf(viewModel, "manage_pass_code"));
        assertEquals(R.id.action_Settings_to_FollowFunction, destinationOf(viewModel, "external_access"));
        assertEquals(R.id.action_Settings_to_Disclaimer, destinationOf(viewModel, "disclaimer"));
        assertEquals(R.id.action_Settings_to_Privacy, destinationOf(viewModel, "privacy_statement"));
        // FAQ and feedback leave the app: the support site and a mail to the support address.
        viewModel.navigationBundle.setValue(null);
        viewModel.onSettingsItemClick(item(viewModel, "faq"));
        Intent site = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://localhost:8089/support", site.getDataString());
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@school.example")), mailApp);
        viewModel.onSettingsItemClick(item(viewModel, "feedback"));
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("mailto:support@school.example", mail.getDataString());
        assertNull(viewModel.navigationBundle.getValue());
        // The image download switch is stored for the news screens.
        viewModel.setNewsDownloadImages(false);
        assertEquals(false, viewModel.isImageDownloadEnabled(item(viewModel, "limit_image_downloads")));
    }
}
