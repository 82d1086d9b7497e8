/*
 * Drives the app's start and login screens as a user would, against a local Server on port 8089
 * that is started before each test and stopped after it. A test builds the splash, login,
 * walkthrough or SSO activity with Robolectric, acts on its views, and follows it to the next
 * activity through the intent that the activity started. Before starting the splash, the tests
 * edit the server's config JSON to steer the version gate and the login type. The single sign-on
 * tests play the browser's part themselves and then resume the login activity, as happens when the
 * user comes back to it.
 */
package com.velsazo.mijnstucommapp.controller.screens;

import static com.velsazo.mijnstucommapp.ScreenTestSupport.findText;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.skipWalkthrough;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitFor;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitForNextActivity;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitIdle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.velsazo.mijnstucommapp.controller.screens.login.LoginActivity;
import com.velsazo.mijnstucommapp.controller.screens.login.LoginDialogType;
import com.velsazo.mijnstucommapp.controller.screens.login.SSOActivity;
import com.velsazo.mijnstucommapp.controller.screens.login.LoginViewModel;
import com.velsazo.mijnstucommapp.controller.screens.main_activity.MainActivity;
import com.velsazo.mijnstucommapp.controller.screens.splash_screen.SplashScreenActivity;
import com.velsazo.mijnstucommapp.controller.screens.walkthrough.WalkThroughActivity;
import com.velsazo.rocwestbrabant.R;

import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.Server;

/**
 * Launch and login against the replacement server, the way a user starts the app.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {
    /**
     * The field is null or a fresh instance after a test has stopped or replaced the server
     * itself.
     */
    private Server server;

    @Before
    public void startServer() {
        // Port 8089 is the one the SSO endpoints in these tests point to.
        server = Server.start(8089);
    }

    @After
    public void stopServer() {
        // The null check covers tests that stop the server and clear this field, so that it is not
        // stopped twice.
        if (server != null) server.stop();
    }

    @Test
    public void splashOpensLoginForANewUser() throws InterruptedException {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // On a device with no session, the splash hands over to the login screen.
        Intent next = waitForNextActivity(splash);
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void splashWithoutServerShowsTheNoInternetOverlay() throws InterruptedException {
        server.stop();
        // Clearing the field keeps stopServer from stopping the server a second time.
        server = null;
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // One hundred rounds of idling plus a 50 ms sleep give the failed request about five
        // seconds to show its overlay.
        waitIdle(100);
        android.view.View root = splash.getWindow().getDecorView();
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, splash.getString(R.string.start_no_internet_title), android.view.View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        // Besides showing the overlay exactly once, the splash must not move on to any other
        // activity.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** Starts the app with the server's app_version module set to these values; answers the text the splash then shows. */
    private String startWithVersionGate(String minimumAppVersion, String minSdk, String supportedSdk) throws InterruptedException {
        // The app_version settings are edited before the splash is built, so the config that the
        // splash loads carries these values.
        com.google.gson.JsonObject settings = server.config().getAsJsonObject("app_version").getAsJsonObject("settings");
        settings.addProperty("minimum_app_version", minimumAppVersion);
        settings.addProperty("min_sdk_version", minSdk);
        settings.addProperty("supported_sdk_version", supportedSdk);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitIdle(50);
        android.view.View title = splash.findViewById(R.id.overlay_button);
        // The gate texts are checked in order: forced update, then deprecated, then obsolete. The
        // first one found is answered, and the overlay button is clicked when there is one.
        for (int id : new int[]{R.string.start_forced_update_title, R.string.start_deprecated_title, R.string.start_obsolete_title}) {
            java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
            splash.getWindow().getDecorView().findViewsWithText(found, splash.getString(id), android.view.View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                if (title != null) title.performClick();
                return splash.getString(id);
            }
        }
        // With no gate text showing, the answer is the class name of the activity the splash
        // started, or null when it started none.
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void aNewerMinimumVersionThanThisBuildForcesTheUpdate() throws InterruptedException {
        // This build is 2.21.4 (the manifest's version); the device's Android (35) is not in the deprecated range.
        assertEquals("Er is een nieuwe versie van de app.", startWithVersionGate("2.22.0", "21", "24"));
    }

    @Test
    public void aRetryFromTheNoConfigOverlayShowsTheForcedUpdateTheConfigThenAsksFor() throws Exception {
        // The server's first answer to the config is an error; it is back with a newer minimum version when the user retries.
        server.stop();
        // A plain JDK HttpServer on loopback port 8089 answers every path with status 500 and no
        // body, which is the length of -1, so the config request fails.
        com.sun.net.httpserver.HttpServer failing = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 8089), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The splash has to reach its no-config overlay before the real server comes back.
        waitFor(() -> findText(splash.getWindow().getDecorView(), splash.getString(R.string.start_no_config_title)) != null);
        // Stopping with a delay of zero frees the port at once, so Server.start can bind 8089
        // again.
        failing.stop(0);
        server = Server.start(8089);
        com.google.gson.JsonObject settings = server.config().getAsJsonObject("app_version").getAsJsonObject("settings");
        settings.addProperty("minimum_app_version", "2.22.0");
        settings.addProperty("min_sdk_version", "21");
        settings.addProperty("supported_sdk_version", "24");
        // The overlay button is the retry; the config the splash fetches this time asks for
        // 2.22.0, which is above this build.
        splash.findViewById(R.id.overlay_button).performClick();
        waitFor(() -> findText(splash.getWindow().getDecorView(), splash.getString(R.string.start_forced_update_title)) != null);
        // The forced-update overlay replaces the no-config one instead of showing beside it.
        assertNull(findText(splash.getWindow().getDecorView(), splash.getString(R.string.start_no_config_title)));
    }

    @Test
    public void anAndroidVersionBelowTheSupportedOneIsDeprecatedOnce() throws InterruptedException {
        // A supported version of 40 is above the device's 35 while the minimum of 21 is below it,
        // so the first start shows the deprecation notice. The minimum app version of 2.21.4
        // equals this build, so no forced update shows.
        assertEquals("Je Android-versie wordt binnenkort niet meer ondersteund.", startWithVersionGate("2.21.4", "21", "40"));
        // The same settings on a second start lead straight to the login screen, so the notice
        // shows only once.
        assertEquals(LoginActivity.class.getName(), startWithVersionGate("2.21.4", "21", "40"));
    }

    @Test
    public void anAndroidVersionBelowTheMinimumIsObsolete() throws InterruptedException {
        // A minimum of 40 is above the device's 35, which makes it obsolete. The app minimum of
        // 0.0.1 keeps the forced update, which is checked first, from showing instead.
        assertEquals("Je Android-versie wordt niet meer ondersteund.", startWithVersionGate("0.0.1", "40", "41"));
    }

    private LoginActivity typeCredentials(String username, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login screen gets ten rounds, about half a second, to settle before the fields are
        // filled.
        waitIdle(10);
        ((EditText) login.findViewById(R.id.usernameEdit)).setText(username);
        ((EditText) login.findViewById(R.id.passwordEdit)).setText(password);
        // The text changes are processed on the main looper before the click reads them.
        shadowOf(Looper.getMainLooper()).idle();
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }

    @Test
    public void aFirstLoginPagesThroughTheWalkthroughToMainAndTheNextGoesStraightThere() throws InterruptedException {
        Intent next = waitForNextActivity(typeCredentials("student", "student"));
        // On the first login the next intent opens the walkthrough, and the walkthrough is built
        // from that intent.
        WalkThroughActivity walkthrough = Robolectric.buildActivity(WalkThroughActivity.class, next).setup().get();
        // Each of the three pages must show its title before "Volgende" moves on; clicking it on
        // the last page opens the main screen.
        for (String title : new String[]{"Je rooster", "Je resultaten", "Meldingen"}) {
            assertNotNull(findText(walkthrough.getWindow().getDecorView(), title));
            findText(walkthrough.getWindow().getDecorView(), "Volgende").performClick();
        }
        assertEquals(MainActivity.class.getName(), waitForNextActivity(walkthrough).getComponent().getClassName());
        assertTrue(walkthrough.isFinishing());
        // A second login in the same test leads straight to the main screen, with no walkthrough.
        assertEquals(MainActivity.class.getName(), waitForNextActivity(typeCredentials("student", "student")).getComponent().getClassName());
    }

    @Test
    public void theParentFormLetsInAParentAndNoStudent() throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitIdle(10);
        // This button switches to the form for external users, which has its own fields and login
        // button.
        login.findViewById(R.id.loginAsExternalButton).performClick();
        ((EditText) login.findViewById(R.id.externalUsernameEdit)).setText("student");
        ((EditText) login.findViewById(R.id.externalPasswordEdit)).setText("student");
        login.findViewById(R.id.externalLoginButton).performClick();
        waitIdle(20);
        // After about a second, the student's credentials have opened nothing from the external
        // form.
        assertNull(shadowOf(login).getNextStartedActivity());
        ((EditText) login.findViewById(R.id.externalUsernameEdit)).setText("ouder");
        ((EditText) login.findViewById(R.id.externalPasswordEdit)).setText("ouder");
        login.findViewById(R.id.externalLoginButton).performClick();
        // The parent's account gets in, through the walkthrough when one shows.
        assertEquals(MainActivity.class.getName(), skipWalkthrough(waitForNextActivity(login)).getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheStudentErrorAndClosingTheDialogsLeavesTheFormForAnotherTry() throws InterruptedException {
        LoginActivity login = typeCredentials("student", "fout-wachtwoord");
        LoginViewModel viewModel = new ViewModelProvider(login).get(LoginViewModel.class);
        // The wait is for the view model's error event rather than for a dialog, because the event
        // carries which form failed.
        waitFor(() -> viewModel.getLoginErrorEvent().getValue() != null);
        assertEquals(LoginDialogType.STUDENT, viewModel.getLoginErrorEvent().getValue());
        assertNull(shadowOf(login).getNextStartedActivity());
        // The config's status message ("OK") shows first, then the error ("Sluiten"); closing either keeps the form.
        for (String button : new String[]{"OK", "Sluiten"}) {
            // Each pass takes the newest dialog, so once "OK" is closed, the next pass finds the
            // "Sluiten" dialog.
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(button, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitIdle(5);
            assertFalse(dialog.isShowing());
            assertFalse(login.isFinishing());
        }
        ((EditText) login.findViewById(R.id.passwordEdit)).setText("student");
        login.findViewById(R.id.loginButton).performClick();
        assertEquals(MainActivity.class.getName(), skipWalkthrough(waitForNextActivity(login)).getComponent().getClassName());
    }

    /** Starts the app with a config whose login module is this single sign-on type at the replacement's identity provider. */
    private ActivityController<LoginActivity> startWithSingleSignOn(String type) throws InterruptedException {
        // The login module's settings are switched to this type, with the local identity
        // provider's endpoint and a redirect URI. The splash then loads that config before the
        // login screen is built from the intent the splash started.
        com.google.gson.JsonObject login = server.config().getAsJsonObject("login").getAsJsonObject("settings");
        login.addProperty("type", type);
        login.addProperty("endpoint", "http://localhost:8089/sso/authorize");
        login.addProperty("redirect_URI", "rocwb://sso");
        Intent toLogin = waitForNextActivity(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, toLogin).setup();
        waitIdle(10);
        // The SSO button starts the chosen flow; the callers then wait for an activity or a
        // dialog.
        controller.get().findViewById(R.id.ssoLoginButton).performClick();
        return controller;
    }

    @Test
    public void ssoLoginSignsInAtTheIdentityProviderAndMainOpens() throws Exception {
        ActivityController<LoginActivity> controller = startWithSingleSignOn("surfconext");
        // For "surfconext" the login screen starts SSOActivity, and that activity is built from
        // the same intent.
        Intent next = waitForNextActivity(controller.get());
        SSOActivity sso = Robolectric.buildActivity(SSOActivity.class, next).setup().get();
        // The browser's part: the user signs in on the page the flow opened, and the provider redirects.
        String opened = shadowOf(webView(sso)).getLastLoadedUrl();
        android.net.Uri request = android.net.Uri.parse(opened);
        // The POST goes to the page's URL without its query string. It sends the credentials plus
        // the redirect_uri and state copied from the request. Redirects are not followed, so the
        // test can read the 302 and its Location instead of trying to load the app's rocwb scheme.
        okhttp3.Response answer = new okhttp3.OkHttpClient.Builder().followRedirects(false).build().newCall(new okhttp3.Request.Builder()
                .url(opened.substring(0, opened.indexOf('?')))
                .post(new okhttp3.FormBody.Builder().add("username", "student").add("password", "student")
                        .add("redirect_uri", request.getQueryParameter("redirect_uri")).add("state", request.getQueryParameter("state")).build()).build()).execute();
        assertEquals(302, answer.code());
        // The provider's Location is handed to the activity as the redirect that the WebView would
        // have caught.
        assertTrue(sso.onRedirect(android.net.Uri.parse(answer.header("Location"))));
        assertTrue(sso.isFinishing());
        // Pausing and resuming the login screen stands for the user coming back to it from the
        // sign-in activity; after that it moves on to the main screen.
        controller.pause().resume();
        assertEquals(MainActivity.class.getName(), skipWalkthrough(waitForNextActivity(controller.get())).getComponent().getClassName());
    }

    @Test
    public void backOnTheSignInPageEndsTheFlowAndLoading() throws InterruptedException {
        ActivityController<LoginActivity> controller = startWithSingleSignOn("surfconext");
        SSOActivity sso = Robolectric.buildActivity(SSOActivity.class, waitForNextActivity(controller.get())).setup().get();
        // Pressing back on the sign-in page must close it without a token.
        sso.onBackPressed();
        assertTrue(sso.isFinishing());
        controller.pause().resume();
        // Once the login screen has resumed, it is no longer loading and starts nothing.
        assertFalse(new ViewModelProvider(controller.get()).get(LoginViewModel.class).isLoading.getValue());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void microsoftSignInLogsInWithItsTokenAndACancelEndsLoading() throws InterruptedException {
        // The "msal" type shows an AlertDialog instead of starting SSOActivity.
        ActivityController<LoginActivity> controller = startWithSingleSignOn("msal");
        LoginViewModel viewModel = new ViewModelProvider(controller.get()).get(LoginViewModel.class);
        android.app.AlertDialog signIn = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // The negative button cancels, which has to end the loading state.
        signIn.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        waitIdle(5);
        assertFalse(viewModel.isLoading.getValue());
        // A second click on the SSO button shows a new dialog, which is looked up again.
        controller.get().findViewById(R.id.ssoLoginButton).performClick();
        signIn = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view holds the username field at index 0 and the password field at index 1.
        android.view.ViewGroup form = (android.view.ViewGroup) shadowOf(signIn).getView();
        ((EditText) form.getChildAt(0)).setText("student");
        ((EditText) form.getChildAt(1)).setText("student");
        signIn.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), skipWalkthrough(waitForNextActivity(controller.get())).getComponent().getClassName());
    }

    private static android.webkit.WebView webView(SSOActivity sso) {
        // The same WebView lookup as the one in CoreStartTest: the first child of the content
        // view.
        return (android.webkit.WebView) ((android.view.ViewGroup) sso.findViewById(android.R.id.content)).getChildAt(0);
    }
}
