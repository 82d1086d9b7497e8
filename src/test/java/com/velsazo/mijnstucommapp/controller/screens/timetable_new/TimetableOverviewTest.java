/*
 * Drives the timetable screen under Robolectric against a local test server and checks what the
 * screen shows against what the server's timetable endpoint returns for the same days. setUp
 * starts the server on port 8089 before each test and tearDown stops it after. serverEvents
 * queries that same port with the access token from local storage, so it is called only after
 * logInAsStudent. rowsOfPage reads one page of the overview's RecyclerView in the same two shapes
 * that serverEvents produces, so the two lists compare directly. The second test skips the screen
 * and checks TimetableRepository's first grouped day against the server.
 */
package com.velsazo.mijnstucommapp.controller.screens.timetable_new;

import static com.velsazo.mijnstucommapp.ScreenTestSupport.closeStartUpDialogs;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.logInAsStudent;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitFor;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitIdle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.velsazo.mijnstucommapp.controller.screens.main_activity.MainActivity;
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage;
import com.velsazo.mijnstucommapp.models.timetable.TimetableEvent;
import com.velsazo.rocwestbrabant.R;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.repository.TimetableRepository;
import backend.Server;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The timetable of the data set's student, opened from the dashboard's timetable card.
 */
@RunWith(RobolectricTestRunner.class)
public class TimetableOverviewTest {
    private Server server;

    @Before
    public void setUp() {
        // The port must match the one in serverEvents' URL, or the queries reach no server.
        server = Server.start(8089);
    }

    @After
    public void tearDown() {
        // Stopping after every test frees the port for the next setUp.
        server.stop();
    }

    /** The names (or with times, "HH:mm-HH:mm name" in this device's zone) of the events of the given days as the server has them. */
    private static List<String> serverEvents(LocalDate first, LocalDate last, boolean withTimes) throws Exception {
        // The dates go in as LocalDate.toString, that is yyyy-MM-dd. The bearer token is whatever
        // logInAsStudent left in SharedPreferencesLocalStorage.
        Request request = new Request.Builder().url("http://localhost:8089/api/timetable?start_date=" + first + "&end_date=" + last)
                .header("Authorization", "Bearer " + SharedPreferencesLocalStorage.getInstance().getAccessToken()).build();
        // try-with-resources closes the response and its body once the names are read.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            List<String> names = new ArrayList<>();
            // The body must be a JSON array of event objects. Names keep the server's order, and
            // the tests compare that order to the screen's.
            for (JsonElement e : JsonParser.parseString(response.body().string()).getAsJsonArray()) {
                String name = e.getAsJsonObject().get("long_name").getAsString();
                // With times, an entry reads like "09:00-10:30 Wiskunde", matching the row text
                // rowsOfPage builds.
                names.add(withTimes ? localTime(e, "startDate") + "-" + localTime(e, "endDate") + " " + name : name);
            }
            return names;
        }
    }

    private static String localTime(JsonElement event, String field) {
        // Parses an ISO offset timestamp and re-expresses the same instant in the JVM's default
        // zone; in a UTC+1 zone, 09:00Z formats as "10:00".
        return OffsetDateTime.parse(event.getAsJsonObject().get(field).getAsString()).atZoneSameInstant(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("HH:mm"));
    }

    /** The texts of the rows of the page on screen: each event's name and the empty-state and day texts, or with times only the events, "HH:mm-HH:mm name". */
    private static List<String> rowsOfPage(MainActivity main, int position, boolean withTimes) {
        // If the list isn't on screen this is null, the loop never runs and an empty list comes
        // back, which the waitFor conditions read as "not loaded yet".
        RecyclerView pages = main.findViewById(R.id.rvTimetableOverview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; pages != null && i < pages.getChildCount(); i++) {
            // The RecyclerView can hold several laid-out pages as children, so only the child
            // bound to the requested adapter position is read.
            if (pages.getChildAdapterPosition(pages.getChildAt(i)) != position) continue;
            ViewGroup page = (ViewGroup) pages.getChildAt(i);
            for (int j = 0; j < page.getChildCount(); j++) {
                View row = page.getChildAt(j);
                // Plain TextView children (day headers, empty-state text) are kept only without
                // times, so the with-times list holds just events, as serverEvents does. Every
                // other child must contain nameText, startTimeText and endTimeText.
                if (row instanceof TextView) {
                    if (!withTimes) rows.add(((TextView) row).getText().toString());
                    continue;
                }
                String name = ((TextView) row.findViewById(R.id.nameText)).getText().toString();
                rows.add(withTimes ? ((TextView) row.findViewById(R.id.startTimeText)).getText() + "-"
                        + ((TextView) row.findViewById(R.id.endTimeText)).getText() + " " + name : name);
            }
        }
        return rows;
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.titleText)).getText().toString();
    }

    @Test
    public void theDashboardOpensTodaysEventsAndTheWeekShowsItsDaysAndLessonsInOrder() throws Exception {
        MainActivity main = logInAsStudent();
        closeStartUpDialogs(main);
        NavController nav = Navigation.findNavController(main, R.id.nav_host_fragment);
        // Opens the timetable from the dashboard card's title.
        main.findViewById(R.id.timetableTitle).performClick();
        List<String> expected = serverEvents(LocalDate.now(), LocalDate.now(), false);
        // A day without events shows the single text "Geen activiteiten", which rowsOfPage returns
        // as the page's only row.
        if (expected.isEmpty()) expected.add("Geen activiteiten");
        // Waits for both the navigation and the loaded rows, since the page fills only after the
        // events arrive.
        waitFor(() -> nav.getCurrentDestination().getId() == R.id.TimetableNew && !rowsOfPage(main, 1000, false).isEmpty());
        assertEquals(expected, rowsOfPage(main, 1000, false));
        // The header names today's date.
        assertEquals(LocalDate.now().toString("d MMMM yyyy"), ((TextView) main.findViewById(R.id.subtitleText)).getText().toString());

        // Week view: a header per day, Monday to Sunday of this week, in date order.
        main.findViewById(R.id.calendarTypeButton).performClick();
        // The view model is taken from the nav host's primary navigation fragment, so it is the
        // same instance the screen uses, not a new one.
        Fragment overview = main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getPrimaryNavigationFragment();
        TimetableOverviewViewModel viewModel = new ViewModelProvider(overview).get(TimetableOverviewViewModel.class);
        // eventsByPage maps an adapter position to that page's events; the week view has loaded
        // once position 1000 has a list.
        waitFor(() -> viewModel.eventsByPage.getValue().get(1000) != null);
        List<String> days = new ArrayList<>();
        for (TimetableEvent event : viewModel.eventsByPage.getValue().get(1000)) {
            // Day headers are TimetableEvent entries of type TT_EVENT_DAY_HEADER whose startDate
            // holds the day in the same yyyy-MM-dd form LocalDate.toString gives.
            if ("TT_EVENT_DAY_HEADER".equals(event.getTypeName())) days.add(event.startDate);
        }
        // Joda's withDayOfWeek(1) moves to the Monday of the current ISO week; on a Thursday it
        // goes back three days, and plusDays(6) is that week's Sunday.
        LocalDate monday = LocalDate.now().withDayOfWeek(1);
        List<String> week = new ArrayList<>();
        for (int i = 0; i < 7; i++) week.add(monday.plusDays(i).toString());
        assertEquals(week, days);
        // Each of the week's lessons reads its times as the time of day here, and the title names the week.
        waitFor(() -> !rowsOfPage(main, 1000, true).isEmpty());
        assertEquals(serverEvents(monday, monday.plusDays(6), true), rowsOfPage(main, 1000, true));
        // The first argument is the failure message. With Monday the 8th, the title must start
        // with "8 " and contain " 14 ".
        assertTrue(title(main), title(main).startsWith(monday.getDayOfMonth() + " ") && title(main).contains(" " + monday.plusDays(6).getDayOfMonth() + " "));

        // The header's arrow opens the month calendar above the list, and the header names its month.
        main.findViewById(R.id.ivTimetableHeaderToggle).performClick();
        waitIdle(5);
        // After the toggle, the subtitle switches from the full date to the selected date's month
        // and year.
        assertEquals(viewModel.selectedDate.getValue().toString("MMMM yyyy"), ((TextView) main.findViewById(R.id.subtitleText)).getText().toString());
        View calendar = main.findViewById(R.id.vpTimetableOverview);
        // The calendar must be visible, and the transparent header at least as tall as the
        // calendar, so that the calendar fits above the list.
        assertTrue(calendar.isShown() && main.findViewById(R.id.vTransparentHeader).getHeight() >= calendar.getHeight());
    }

    @Test
    public void aLoadedBlockHoldsTheLessonsOfItsFirstDayBeforeTheTimeOfDay() throws Exception {
        // Only the stored access token is needed here; the returned activity is unused.
        logInAsStudent();
        // A block of weeks starts on a Monday at the time of day it is loaded; here after that day's lessons.
        DateTime evening = DateTime.now().withTime(20, 0, 0, 0).plusWeeks(4);
        TimetableRepository repository = new TimetableRepository();
        List<TimetableEvent> block = new ArrayList<>();
        // observeForever needs no lifecycle owner; only successful resources add to the block, so
        // a failed load leaves it empty and waitFor keeps waiting.
        repository.getEvents(evening, true).observeForever(resource -> { if (resource.isSuccess()) block.addAll(resource.getData()); });
        waitFor(() -> !block.isEmpty());
        // The first entry of groupEventsByDay's map is taken as the block's first day.
        Map.Entry<String, List<TimetableEvent>> firstDay = repository.groupEventsByDay(block, evening).entrySet().iterator().next();
        List<String> names = new ArrayList<>();
        for (TimetableEvent event : firstDay.getValue()) names.add(event.getNameLong());
        List<String> expected = serverEvents(LocalDate.parse(firstDay.getKey()), LocalDate.parse(firstDay.getKey()), false);
        // The day must have lessons, or the comparison below would hold trivially.
        assertFalse(expected.isEmpty());
        // Equal names mean that lessons earlier on the first day than the 20:00 load time are
        // still in the block.
        assertEquals(expected, names);
    }
}
