package com.velsazo.mijnstucommapp.controller.screens;

import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitForNextActivity;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitIdle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.velsazo.mijnstucommapp.controller.screens.login.LoginActivity;
import com.velsazo.mijnstucommapp.controller.screens.login.LoginDialogType;
import com.velsazo.mijnstucommapp.controller.screens.login.LoginType;
import com.velsazo.mijnstucommapp.controller.screens.login.SSOActivity;
import com.velsazo.mijnstucommapp.controller.screens.login.LoginViewModel;
import com.velsazo.mijnstucommapp.controller.screens.main_activity.MainActivity;
import com.velsazo.mijnstucommapp.controller.screens.splash_screen.SplashScreenActivity;
import com.velsazo.rocwestbrabant.R;

import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.Server;

/**
 * Launch and login against the replacement server, the way a user starts the app.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {
    private Server server;

    @Before
    public void startServer() {
        server = Server.start(8089);
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void splashOpensLoginForANewUser() throws InterruptedException {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = waitForNextActivity(splash);
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void splashWithoutServerShowsTheNoInternetOverlay() throws InterruptedException {
        server.stop();
        server = null;
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitIdle(100);
        android.view.View root = splash.getWindow().getDecorView();
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, splash.getString(R.string.start_no_internet_title), android.view.View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** Starts the app with the server's app_version module set to these values; answers the text the splash then shows. */
    private String startWithVersionGate(String minimumAppVersion, String minSdk, String supportedSdk) throws InterruptedException {
        com.google.gson.JsonObject settings = server.config().getAsJsonObject("app_version").getAsJsonObject("settings");
        settings.addProperty("minimum_app_version", minimumAppVersion);
        settings.addProperty("min_sdk_version", minSdk);
        settings.addProperty("supported_sdk_version", supportedSdk);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitIdle(50);
        android.view.View title = splash.findViewById(R.id.overlay_button);
        for (int id : new int[]{R.string.start_forced_update_title, R.string.start_deprecated_title, R.string.start_obsolete_title}) {
            java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
            splash.getWindow().getDecorView().findViewsWithText(found, splash.getString(id), android.view.View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                if (title != null) title.performClick();
                return splash.getString(id);
            }
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void aNewerMinimumVersionThanThisBuildForcesTheUpdate() throws InterruptedException {
        // This build is 2.21.4 (the manifest's version); the device's Android (35) is not in the deprecated range.
        assertEquals("Er is een nieuwe versie van de app.", startWithVersionGate("2.22.0", "21", "24"));
    }

    @Test
    public void anAndroidVersionBelowTheSupportedOneIsDeprecatedOnce() throws InterruptedException {
        assertEquals("Je Android-versie wordt binnenkort niet meer ondersteund.", startWithVersionGate("2.21.4", "21", "40"));
        assertEquals(LoginActivity.class.getName(), startWithVersionGate("2.21.4", "21", "40"));
    }

    @Test
    public void anAndroidVersionBelowTheMinimumIsObsolete() throws InterruptedException {
        assertEquals("Je Android-versie wordt niet meer ondersteund.", startWithVersionGate("0.0.1", "40", "41"));
    }

    private LoginActivity typeCredentials(String username, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitIdle(10);
        ((EditText) login.findViewById(R.id.usernameEdit)).setText(username);
        ((EditText) login.findViewById(R.id.passwordEdit)).setText(password);
        shadowOf(Looper.getMainLooper()).idle();
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }

    @Test
    public void studentLogsInThroughTheFormAndMainOpens() throws InterruptedException {
        LoginActivity login = typeCredentials("student", "student");
        Intent next = waitForNextActivity(login);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theParentFormLetsInAParentAndNoStudent() throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitIdle(10);
        login.findViewById(R.id.loginAsExternalButton).performClick();
        ((EditText) login.findViewById(R.id.externalUsernameEdit)).setText("student");
        ((EditText) login.findViewById(R.id.externalPasswordEdit)).setText("student");
        login.findViewById(R.id.externalLoginButton).performClick();
        waitIdle(20);
        assertNull(shadowOf(login).getNextStartedActivity());
        ((EditText) login.findViewById(R.id.externalUsernameEdit)).setText("ouder");
        ((EditText) login.findViewById(R.id.externalPasswordEdit)).setText("ouder");
        login.findViewById(R.id.externalLoginButton).performClick();
        assertEquals(MainActivity.class.getName(), waitForNextActivity(login).getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheStudentError() throws InterruptedException {
        LoginActivity login = typeCredentials("student", "fout-wachtwoord");
        waitIdle(20);
        LoginViewModel viewModel = new ViewModelProvider(login).get(LoginViewModel.class);
        assertEquals(LoginDialogType.STUDENT, viewModel.getLoginErrorEvent().getValue());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void ssoLoginOpensTheSignInScreenAndACancelEndsLoading() throws InterruptedException {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginViewModel viewModel = new ViewModelProvider(controller.get()).get(LoginViewModel.class);
        viewModel.getLoginType().setValue(LoginType.SURFCONEXT);
        viewModel.onLoginClicked();
        Intent next = waitForNextActivity(controller.get());
        assertEquals(SSOActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(SSOActivity.class, next).setup().get().isFinishing());
        controller.pause().resume();
        assertFalse(viewModel.isLoading.getValue());
    }
}
