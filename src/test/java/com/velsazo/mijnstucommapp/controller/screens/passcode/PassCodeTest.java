/*
 * Drives the app lock end to end in Robolectric against the local backend Server on port 8089.
 * Each test logs in as the student, opens the passcode settings from More and sets 1234 twice. It
 * then leaves the app and comes back after the timer by moving Joda time 301000 ms ahead, past the
 * config's 300 s. The tests catch the PassCodeStartupActivity intent the app starts, build that
 * activity, and answer it with typed codes or a fingerprint result from Robolectric's biometric
 * shadows. The helpers must run in order, because openPassCodeSettings sets the main and
 * mainController fields that setPassCode and leaveAndComeBackLater use.
 */
package com.velsazo.mijnstucommapp.controller.screens.passcode;

import static com.velsazo.mijnstucommapp.ScreenTestSupport.findText;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitFor;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitForNextActivity;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitIdle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.navigation.Navigation;

import com.velsazo.mijnstucommapp.controller.screens.login.LoginActivity;
import com.velsazo.mijnstucommapp.controller.screens.main_activity.MainActivity;
import com.velsazo.mijnstucommapp.controller.screens.passcode.passcode_enter.PassCodeStartupActivity;
import com.velsazo.mijnstucommapp.controller.screens.splash_screen.SplashScreenActivity;
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage;
import com.velsazo.rocwestbrabant.R;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

import app.util.PassCodeUtils;
import backend.Server;

/**
 * The app lock: a passcode set in the settings, the app left and opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class PassCodeTest {
    /**
     * A new server is started for each test and stopped in tearDown, along with resetting the
     * clock offset.
     */
    private Server server;

    @Before
    public void setUp() {
        server = Server.start(8089);
    }

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
        server.stop();
    }

    /**
     * The whole code goes into passCodeInput in a single setText. The screen argument is any root
     * view that holds that field, so the same helper serves both the settings screen and the lock
     * screen.
     */
    private static void enter(View screen, String code) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.passCodeInput)).setText(code);
        // The dots are cleared 200 ms after a full code.
        waitIdle(6);
    }

    /**
     * The controller is kept so the tests can later pause, stop, restart or destroy the main
     * screen as if the user left the app.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;

    /** Logs in as the student and opens Settings > Toegangscode from More. */
    private void openPassCodeSettings() throws InterruptedException {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        waitIdle(10);
        ((EditText) login.get().findViewById(R.id.usernameEdit)).setText("student");
        ((EditText) login.get().findViewById(R.id.passwordEdit)).setText("student");
        login.get().findViewById(R.id.loginButton).performClick();
        // MainActivity is built from the intent that the login started, so it gets the same extras
        // the real flow would pass.
        mainController = Robolectric.buildActivity(MainActivity.class, waitForNextActivity(login.get())).setup();
        // The login activity is destroyed so that only the main screen remains alive.
        login.pause().stop().destroy();
        main = mainController.get();
        waitIdle(20);
        main.findViewById(R.id.More).performClick();
        waitIdle(10);
        main.findViewById(R.id.settingsRow).performClick();
        // The settings list is searched by its visible label, and the click goes to the label's
        // parent row.
        waitFor(() -> findText(main.getWindow().getDecorView(), "Toegangscode") != null);
        ((View) findText(main.getWindow().getDecorView(), "Toegangscode").getParent()).performClick();
        waitFor(() -> main.findViewById(R.id.passCodeSwitch) != null);
    }

    /** Leaves the app, lets the config's five minutes pass and opens it again: the unlock screen starts. */
    private PassCodeStartupActivity leaveAndComeBackLater() {
        // Stopping the main screen already marks the storage as locked. The timer only decides
        // whether the lock screen appears.
        mainController.pause().stop();
        assertTrue(SharedPreferencesLocalStorage.getInstance().isLocked());
        // 301000 ms is one second past the 300 s timer, which is the smallest step that locks.
        DateTimeUtils.setCurrentMillisOffset(301_000);
        mainController.restart().resume();
        // Coming back resumes the main screen, which starts the lock screen. The test builds that
        // screen from the captured intent.
        Intent lockIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(PassCodeStartupActivity.class.getName(), lockIntent.getComponent().getClassName());
        return Robolectric.buildActivity(PassCodeStartupActivity.class, lockIntent).setup().get();
    }

    /** Turns the passcode on in the settings with 1234, entered twice. */
    private void setPassCode() throws InterruptedException {
        // Switching the passcode on opens the code entry, which the test waits for through its
        // dots view.
        main.findViewById(R.id.passCodeSwitch).performClick();
        waitFor(() -> main.findViewById(R.id.passCodeDots) != null);
        View screen = main.getWindow().getDecorView();
        enter(screen, "1234");
        // One full entry brings up the repeat prompt; the second matching entry saves the code and
        // returns to the passcode settings.
        assertTrue(findText(screen, "Herhaal je toegangscode").isShown());
        enter(screen, "1234");
        waitFor(() -> main.findViewById(R.id.editPassCodeRow) != null && main.findViewById(R.id.editPassCodeRow).isShown());
        assertEquals(R.id.PasscodeSettings, Navigation.findNavController(main, R.id.nav_host_fragment).getCurrentDestination().getId());
        assertTrue(PassCodeUtils.hasPassCode());
    }

    @Test
    public void aPassCodeSetInSettingsLocksTheAppAfterTheTimerAndTheRightCodeReturnsToTheScreenLeft() throws Exception {
        openPassCodeSettings();
        // Without biometrics on the device there is no fingerprint switch.
        assertFalse(main.findViewById(R.id.fingerprintSwitch).isShown());
        setPassCode();
        PassCodeStartupActivity lock = leaveAndComeBackLater();
        enter(lock.getWindow().getDecorView(), "0000");
        // A wrong code shows the error, keeps the app lockable and starts no activity.
        assertTrue(lock.findViewById(R.id.errorText).isShown());
        assertTrue(PassCodeUtils.shouldLockApp());
        assertNull(shadowOf(lock).getNextStartedActivity());
        enter(lock.getWindow().getDecorView(), "1234");
        // The lock closes over the user's own main screen; no second one opens.
        assertNull(shadowOf(lock).getNextStartedActivity());
        // A right code only finishes the lock, leaving the main screen underneath it.
        assertTrue(lock.isFinishing());
        assertFalse(SharedPreferencesLocalStorage.getInstance().isLocked());
    }

    @Test
    public void startedFromTheLauncherAfterTheTimerTheRightCodeOpensTheMainScreen() throws Exception {
        openPassCodeSettings();
        setPassCode();
        // With the main screen destroyed, the next start goes through the splash screen as a fresh
        // launch would.
        mainController.pause().stop().destroy();
        DateTimeUtils.setCurrentMillisOffset(301_000);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent lockIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals(PassCodeStartupActivity.class.getName(), lockIntent.getComponent().getClassName());
        PassCodeStartupActivity lock = Robolectric.buildActivity(PassCodeStartupActivity.class, lockIntent).setup().get();
        enter(lock.getWindow().getDecorView(), "1234");
        // Here no main screen is left, so the right code starts MainActivity itself.
        assertEquals(MainActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withFingerprintOnTheUnlockScreenAsksForItAndASuccessUnlocks() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ((ShadowBiometricManager) Shadow.extract(context.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        openPassCodeSettings();
        setPassCode();
        main.findViewById(R.id.fingerprintSwitch).performClick();
        assertTrue(PassCodeUtils.isFingerPrintEnabled());

        PassCodeStartupActivity lock = leaveAndComeBackLater();
        waitIdle(5);
        // The shadow completes the running biometric prompt as a success, with no code typed.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        waitIdle(5);
        assertNull(shadowOf(lock).getNextStartedActivity());
        assertTrue(lock.isFinishing());
        assertFalse(SharedPreferencesLocalStorage.getInstance().isLocked());
    }

    @Test
    public void aFingerprintLockedOutAfterTooManyTriesLeavesTheKeypadForTheCode() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ((ShadowBiometricManager) Shadow.extract(context.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        openPassCodeSettings();
        setPassCode();
        main.findViewById(R.id.fingerprintSwitch).performClick();

        PassCodeStartupActivity lock = leaveAndComeBackLater();
        waitIdle(5);
        // While the fingerprint prompt is showing, the code field does not have focus.
        assertFalse(lock.findViewById(R.id.passCodeInput).hasFocus());
        // The lockout error ends the fingerprint attempt and leaves the code as the only way to
        // unlock.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "Te vaak geprobeerd");
        waitIdle(5);
        // The keypad comes up on the code field.
        assertTrue(lock.findViewById(R.id.passCodeInput).hasFocus());
        // Only the state bits of the soft input mode are compared; the adjust bits may have other
        // values.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE,
                lock.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
        enter(lock.getWindow().getDecorView(), "1234");
        assertTrue(lock.isFinishing());
    }
}
