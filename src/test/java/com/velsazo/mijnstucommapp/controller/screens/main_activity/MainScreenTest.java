package com.velsazo.mijnstucommapp.controller.screens.main_activity;

import static com.velsazo.mijnstucommapp.ScreenTestSupport.logInAsStudent;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitFor;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitIdle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.velsazo.mijnstucommapp.controller.screens.whats_new.WhatsNewDialogFragment;
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage;
import com.velsazo.rocwestbrabant.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import app.dialog.ModalDialogBuilder;
import app.dialog.ModalDialogFragment;
import backend.Server;

/**
 * The main screen after student/student logs in through the login form, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Server server;
    private final TimeZone deviceZone = TimeZone.getDefault();

    @Before
    public void startServer() {
        server = Server.start(8089);
    }

    @After
    public void stopServer() {
        server.stop();
        TimeZone.setDefault(deviceZone);
    }

    /** The builder of the newest modal dialog. */
    private static ModalDialogBuilder shownDialog(MainActivity main) {
        ModalDialogBuilder shown = null;
        for (Fragment f : main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getFragments())
            if (f instanceof ModalDialogFragment) shown = (ModalDialogBuilder) f.requireArguments().getSerializable("modal_dialog");
        return shown;
    }

    @Test
    public void postLoginLoadReachesTheServer() throws InterruptedException {
        MainActivity main = logInAsStudent();
        SharedPreferencesLocalStorage storage = SharedPreferencesLocalStorage.getInstance();
        // The device registration answers with an id; the data set's feature highlight opens What's new on a first run.
        waitFor(storage::userHasDeviceId);
        assertEquals("student", storage.getUsername());
        assertNotNull(storage.getBackendVersion());
        NavController nav = Navigation.findNavController(main, R.id.nav_host_fragment);
        waitFor(() -> whatsNewShown(nav));
        waitIdle(5);
        AlertDialog whatsNew = null;
        for (Fragment f : main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getFragments())
            if (f instanceof WhatsNewDialogFragment) whatsNew = (AlertDialog) ((WhatsNewDialogFragment) f).getDialog();
        assertTrue(((TextView) whatsNew.findViewById(android.R.id.message)).getText().toString().startsWith("Inchecken met QR-code"));
        whatsNew.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The next start shows it no more.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitIdle(30);
        assertFalse(whatsNewShown(Navigation.findNavController(again, R.id.nav_host_fragment)));
    }

    private static boolean whatsNewShown(NavController nav) {
        try {
            return nav.getBackStackEntry(R.id.WhatsNew) != null;
        } catch (IllegalArgumentException notYet) {
            return false;
        }
    }

    @Test
    public void timeZoneDialogComesFirstAndTheSurveyPopupAfterIt() throws InterruptedException {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        MainActivity main = logInAsStudent();
        waitFor(() -> shownDialog(main) != null);
        ModalDialogBuilder dialog = shownDialog(main);
        assertEquals(main.getString(R.string.dialog_timezone_title), dialog.getTitle());
        dialog.getPositiveAction().run();
        // The time zone is stored as the user's, and the next pending dialog is the survey popup.
        assertEquals("Asia/Tokyo", SharedPreferencesLocalStorage.getInstance().getUserTimeZone(""));
        waitFor(() -> shownDialog(main) != null && shownDialog(main) != dialog);
        assertEquals("Hoe gaat het?", shownDialog(main).getTitle());
    }

    @Test
    public void inTheSchoolsTimeZoneTheSurveyPopupComesFirst() throws InterruptedException {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Amsterdam"));
        MainActivity main = logInAsStudent();
        waitFor(() -> shownDialog(main) != null);
        assertEquals("Hoe gaat het?", shownDialog(main).getTitle());
        // The first of the student's two open surveys.
        assertEquals("1 van 2", shownDialog(main).getSubtitle());
    }

    @Test
    public void backTwiceLeavesTheApp() throws InterruptedException {
        MainActivity main = logInAsStudent();
        waitFor(() -> shownDialog(main) != null);
        main.onBackPressed();
        assertEquals(main.getString(R.string.toast_press_again_to_exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aSecondBackAfterTwoSecondsOnlyWarnsAgain() {
        MainViewModel viewModel = new MainViewModel();
        viewModel.onBackPressed();
        assertEquals(Integer.valueOf(R.string.toast_press_again_to_exit_app), viewModel.errorMessage.getValue());
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        viewModel.onBackPressed();
        assertEquals(null, viewModel.getExitAppEvent().getValue());
    }
}
