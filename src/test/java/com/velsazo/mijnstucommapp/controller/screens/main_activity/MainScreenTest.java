package com.velsazo.mijnstucommapp.controller.screens.main_activity;

import static com.velsazo.mijnstucommapp.ScreenTestSupport.closeStartUpDialogs;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.findText;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.logInAsStudent;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.shownDialog;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitFor;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitIdle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.navigation.Navigation;

import com.velsazo.mijnstucommapp.controller.screens.survey.questions.SurveyActivity;
import com.velsazo.mijnstucommapp.models.storage.FileLocalStorage;
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage;
import com.velsazo.rocwestbrabant.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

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

    /** The place of the first dialog that starts with the text, or -1. */
    private static int indexOf(List<String> dialogs, String start) {
        for (int i = 0; i < dialogs.size(); i++) if (dialogs.get(i).startsWith(start)) return i;
        return -1;
    }

    @Test
    public void postLoginLoadReachesTheServer() throws InterruptedException {
        MainActivity main = logInAsStudent();
        SharedPreferencesLocalStorage storage = SharedPreferencesLocalStorage.getInstance();
        // The device registration answers with an id; the data set's feature highlight opens What's new on a first run.
        waitFor(storage::userHasDeviceId);
        assertEquals("student", storage.getUsername());
        assertNotNull(storage.getBackendVersion());
        assertTrue(indexOf(closeStartUpDialogs(main), "Wat is er nieuw\nInchecken met QR-code") >= 0);
        // The next start shows it no more.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(-1, indexOf(closeStartUpDialogs(again), "Wat is er nieuw"));
    }

    @Test
    public void theStartUpDialogsComeOneAfterTheOtherEachOnceAndTheDashboardWorksAfterThem() throws InterruptedException {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Amsterdam"));
        MainActivity main = logInAsStudent();
        // What's new and the first of the two open surveys ("Later") in the order they come, never both at once; then
        // the required survey, whose only button opens it.
        List<String> dialogs = closeStartUpDialogs(main);
        assertEquals(3, dialogs.size());
        assertTrue(indexOf(dialogs, "Wat is er nieuw") >= 0 && indexOf(dialogs, "Hoe gaat het?\n1 van 2") >= 0);
        assertTrue(dialogs.get(2).startsWith("Verplicht: Stage-enqu\u00eate\n2 van 2"));
        assertEquals(SurveyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A dashboard card opens its screen.
        waitFor(() -> findText(main.findViewById(R.id.resultsList), "Wiskunde toets 1") != null);
        ((View) findText(main.findViewById(R.id.resultsList), "Wiskunde toets 1").getParent()).performClick();
        waitIdle(5);
        assertEquals(R.id.ResultDetail, Navigation.findNavController(main, R.id.nav_host_fragment).getCurrentDestination().getId());
    }

    @Test
    public void withAStatusMessageEachStartUpDialogStillComesOnce() throws Exception {
        // The data set with the main screen's status message (data indicator 2) still running, as a school posts one.
        Path data = Files.createTempDirectory("data");
        try (DirectoryStream<Path> files = Files.newDirectoryStream(Path.of("stubs/backend/data"))) {
            for (Path file : files) Files.copy(file, data.resolve(file.getFileName()));
        }
        Files.writeString(data.resolve("status_messages.json"), "[{\"data_indicator\": 2, \"title\": \"Rooster\", \"description\": \"Roosters worden bijgewerkt.\", \"end_date\": \"+1\"}]");
        System.setProperty("backend.data", data.toString());
        server = Server.start(8089);
        System.clearProperty("backend.data");
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Amsterdam"));
        // The storage singleton keeps the first test's app and its files; a fresh install has no surveys stored.
        FileLocalStorage.getInstance().flush();
        List<String> dialogs = closeStartUpDialogs(logInAsStudent());
        assertEquals(String.valueOf(dialogs), 4, dialogs.size());
        for (String start : new String[]{"Wat is er nieuw", "Hoe gaat het?", "Rooster", "Verplicht: Stage-enqu\u00eate"})
            assertTrue(start + " in " + dialogs, indexOf(dialogs, start) >= 0);
    }

    @Test
    public void timeZoneDialogComesBeforeTheSurveyPopup() throws InterruptedException {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        MainActivity main = logInAsStudent();
        List<String> dialogs = closeStartUpDialogs(main);
        int zone = indexOf(dialogs, main.getString(R.string.dialog_timezone_title));
        assertTrue(zone >= 0 && zone < indexOf(dialogs, "Hoe gaat het?"));
        // Its OK stores the time zone as the user's.
        assertEquals("Asia/Tokyo", SharedPreferencesLocalStorage.getInstance().getUserTimeZone(""));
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
