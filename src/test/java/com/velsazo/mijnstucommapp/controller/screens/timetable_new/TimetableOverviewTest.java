package com.velsazo.mijnstucommapp.controller.screens.timetable_new;

import static com.velsazo.mijnstucommapp.ScreenTestSupport.logInAsStudent;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitFor;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitIdle;
import static org.junit.Assert.assertEquals;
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
        server = Server.start(8089);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The names (or with times, "HH:mm-HH:mm name" in this device's zone) of today's events as the server has them. */
    private static List<String> serverEventsOfToday(boolean withTimes) throws Exception {
        LocalDate today = LocalDate.now();
        Request request = new Request.Builder().url("http://localhost:8089/api/timetable?start_date=" + today + "&end_date=" + today.plusDays(1))
                .header("Authorization", "Bearer " + SharedPreferencesLocalStorage.getInstance().getAccessToken()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            List<String> names = new ArrayList<>();
            for (JsonElement e : JsonParser.parseString(response.body().string()).getAsJsonArray()) {
                String name = e.getAsJsonObject().get("long_name").getAsString();
                names.add(withTimes ? localTime(e, "startDate") + "-" + localTime(e, "endDate") + " " + name : name);
            }
            return names;
        }
    }

    private static String localTime(JsonElement event, String field) {
        return OffsetDateTime.parse(event.getAsJsonObject().get(field).getAsString()).atZoneSameInstant(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("HH:mm"));
    }

    /** The texts of the rows of today's page: each event's name (with its times), or the empty-state text. */
    private static List<String> rowsOfToday(MainActivity main, boolean withTimes) {
        RecyclerView pages = main.findViewById(R.id.rvTimetableOverview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; pages != null && i < pages.getChildCount(); i++) {
            if (pages.getChildAdapterPosition(pages.getChildAt(i)) != 1000) continue;
            ViewGroup page = (ViewGroup) pages.getChildAt(i);
            for (int j = 0; j < page.getChildCount(); j++) {
                View row = page.getChildAt(j);
                String name = ((TextView) (row instanceof TextView ? row : row.findViewById(R.id.nameText))).getText().toString();
                rows.add(withTimes && !(row instanceof TextView) ? ((TextView) row.findViewById(R.id.startTimeText)).getText() + "-"
                        + ((TextView) row.findViewById(R.id.endTimeText)).getText() + " " + name : name);
            }
        }
        return rows;
    }

    @Test
    public void theDashboardOpensTodaysEventsAndTheWeekShowsItsDaysInOrder() throws Exception {
        MainActivity main = logInAsStudent();
        waitIdle(20);
        NavController nav = Navigation.findNavController(main, R.id.nav_host_fragment);
        nav.popBackStack(R.id.Dashboard, false);
        main.findViewById(R.id.timetableTitle).performClick();
        List<String> expected = serverEventsOfToday(true);
        if (expected.isEmpty()) expected.add("Geen activiteiten");
        waitFor(() -> nav.getCurrentDestination().getId() == R.id.TimetableNew && !rowsOfToday(main, false).isEmpty());
        // Each row reads its times as the time of day here, and the header names today's date.
        assertEquals(expected, rowsOfToday(main, true));
        assertEquals(LocalDate.now().toString("d MMMM yyyy"), ((TextView) main.findViewById(R.id.subtitleText)).getText().toString());

        // Week view: a header per day, Monday to Sunday of this week, in date order.
        main.findViewById(R.id.calendarTypeButton).performClick();
        Fragment overview = main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getPrimaryNavigationFragment();
        TimetableOverviewViewModel viewModel = new ViewModelProvider(overview).get(TimetableOverviewViewModel.class);
        waitFor(() -> viewModel.eventsByPage.getValue().get(1000) != null);
        List<String> days = new ArrayList<>();
        for (TimetableEvent event : viewModel.eventsByPage.getValue().get(1000)) {
            if ("TT_EVENT_DAY_HEADER".equals(event.getTypeName())) days.add(event.startDate);
        }
        LocalDate monday = LocalDate.now().withDayOfWeek(1);
        List<String> week = new ArrayList<>();
        for (int i = 0; i < 7; i++) week.add(monday.plusDays(i).toString());
        assertEquals(week, days);

        // The header's arrow opens the month calendar above the list, and the header names its month.
        main.findViewById(R.id.ivTimetableHeaderToggle).performClick();
        waitIdle(5);
        assertEquals(viewModel.selectedDate.getValue().toString("MMMM yyyy"), ((TextView) main.findViewById(R.id.subtitleText)).getText().toString());
        View calendar = main.findViewById(R.id.vpTimetableOverview);
        assertTrue(calendar.isShown() && main.findViewById(R.id.vTransparentHeader).getHeight() >= calendar.getHeight());
    }
}
