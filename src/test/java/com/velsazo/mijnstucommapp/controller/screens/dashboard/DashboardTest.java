package com.velsazo.mijnstucommapp.controller.screens.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.velsazo.mijnstucommapp.CoreStartTest;
import com.velsazo.mijnstucommapp.models.authentication.Login;
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage;
import com.velsazo.mijnstucommapp.models.timetable.TimetableEvent;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import app.client.ClientApplicationHolder;
import app.repository.BaseRepository;
import app.util.DateTimeUtils;
import backend.Server;

/**
 * The dashboard of a logged-in data-set student, against the replacement server.
 * Moves to src/test/java once DashboardViewModel, BaseViewModel, DashboardRepository, TimetableRepository2 and
 * ConfigProviderDashboard leave pom.xml's left-out list.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private Server server;

    @Before
    public void setUp() {
        server = Server.start(8089);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The data set's config is stored and the clients rebuilt with its URLs, then the student's token stored. */
    private static void logInAsStudent() throws Exception {
        CoreStartTest.storeConfig(new String(Files.readAllBytes(Paths.get("stubs/backend/data/config.json")), StandardCharsets.UTF_8).replace("{base}", "http://localhost:8089"));
        ClientApplicationHolder.getInstance().reset();
        String basicAuth = "Basic " + Base64.encodeToString("student:student".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        Login[] login = new Login[1];
        new BaseRepository().getPreferences().login(basicAuth).enqueue(response -> login[0] = response.getData());
        waitFor(() -> login[0] != null);
        SharedPreferencesLocalStorage.getInstance().storeAccessToken(login[0].getAccessToken());
    }

    @Test
    public void studentSeesTheCardsFilledFromTheServer() throws Exception {
        logInAsStudent();
        DashboardViewModel viewModel = new DashboardViewModel();
        waitFor(() -> viewModel.getNews().getValue() != null && viewModel.getResults().getValue() != null
                && viewModel.getTimetableEvents().getValue() != null && viewModel.getEnrollmentProgress().getValue() != null);
        assertEquals(5, viewModel.getNews().getValue().size());
        assertEquals("Open dag op 24 januari", viewModel.getNews().getValue().get(0).getTitle());
        assertEquals(3, viewModel.getResults().getValue().size());
        assertEquals("Wiskunde toets 1", viewModel.getResults().getValue().get(0).getLongName());
        assertEquals(2, viewModel.getEnrollmentProgress().getValue().size());
        // The timetable card: the events of the first two days that have any, up to the end of the day a week from now.
        List<TimetableEvent> events = viewModel.getTimetableEvents().getValue();
        assertFalse(events.isEmpty());
        DateTime endOfWindow = DateTime.now().plusDays(7).withTime(23, 59, 59, 999);
        Set<String> days = new HashSet<>();
        for (TimetableEvent event : events) {
            assertFalse(event.startDate, DateTimeUtils.parseDateTimeUtc(event.startDate).isAfter(endOfWindow));
            days.add(event.getDay());
        }
        assertTrue(days.size() <= 2);
    }
}
