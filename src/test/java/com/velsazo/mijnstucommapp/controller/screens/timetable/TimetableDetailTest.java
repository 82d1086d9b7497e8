/*
 * Checks the timetable event detail in two ways: through the UI after logging in against the local
 * backend, and directly through its view model fed with events parsed by Gson. The UI test toggles
 * the calendar type, opens events by name from the paged overview and checks the detail rows, the
 * lecturers and the conference button. It also checks that tapping that button starts a view
 * intent for the meeting URL. The view model test records every value of three LiveData streams
 * and checks the last ones, covering empty fields, the cap on the lecturer list and name
 * splitting.
 */
package com.velsazo.mijnstucommapp.controller.screens.timetable;

import static com.velsazo.mijnstucommapp.ScreenTestSupport.closeStartUpDialogs;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.logInAsStudent;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitFor;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitIdle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.velsazo.mijnstucommapp.controller.screens.main_activity.MainActivity;
import com.velsazo.mijnstucommapp.controller.screens.timetable.detail.TimetableDetailViewModel;
import com.velsazo.mijnstucommapp.models.staffmembers.StaffMember;
import com.velsazo.mijnstucommapp.models.timetable.TimetableEvent;
import com.velsazo.rocwestbrabant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.base.DetailItem;
import backend.Server;

/**
 * A timetable event opened from the week of the bottom bar's timetable, and the rules of its rows and lecturers.
 */
@RunWith(RobolectricTestRunner.class)
public class TimetableDetailTest {

    /** The row of this week's event with the given name. */
    private static View eventRow(MainActivity main, String name) {
        // Null while the timetable fragment's view does not exist yet; the method then returns
        // null so the waiting condition can try again.
        RecyclerView pages = main.findViewById(R.id.rvTimetableOverview);
        for (int i = 0; pages != null && i < pages.getChildCount(); i++) {
            // Only the page bound at adapter position 1000 is searched, so neighbouring pages kept
            // by the RecyclerView are skipped and an event of the same name there is not picked.
            if (pages.getChildAdapterPosition(pages.getChildAt(i)) != 1000) continue;
            ViewGroup page = (ViewGroup) pages.getChildAt(i);
            for (int j = 0; j < page.getChildCount(); j++) {
                // Children without a nameText view, such as placeholders, are skipped.
                TextView text = page.getChildAt(j).findViewById(R.id.nameText);
                if (text != null && name.contentEquals(text.getText())) return page.getChildAt(j);
            }
        }
        return null;
    }

    private static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        // Every child is cast to TextView; a child of another type would throw ClassCastException.
        for (int i = 0; i < group.getChildCount(); i++) texts.add(((TextView) group.getChildAt(i)).getText().toString());
        return texts;
    }

    @Test
    public void anEventOfTheWeekShowsItsRowsLecturersAndOnlineLesson() throws Exception {
        // Started in the test itself rather than in a @Before method; the finally block stops it
        // even when an assertion fails.
        Server server = Server.start(8089);
        try {
            MainActivity main = logInAsStudent();
            closeStartUpDialogs(main);
            NavController nav = Navigation.findNavController(main, R.id.nav_host_fragment);
            main.findViewById(R.id.Timetable).performClick();
            waitIdle(10);
            // Switches the calendar type so that the overview shows the paged layout eventRow
            // searches.
            main.findViewById(R.id.calendarTypeButton).performClick();
            waitFor(() -> eventRow(main, "Engels") != null);
            eventRow(main, "Engels").performClick();
            // The rows are filled after the navigation, so the wait also needs the row container
            // to exist and to hold children.
            waitFor(() -> nav.getCurrentDestination().getId() == R.id.TimetableEventDetail && main.findViewById(R.id.detailRows) != null
                    && ((ViewGroup) main.findViewById(R.id.detailRows)).getChildCount() > 0);
            waitIdle(5);

            // Rows in the configured order; no description, notes, rooms, buildings or lecturer note: left out.
            List<String> rows = texts(main.findViewById(R.id.detailRows));
            assertEquals(6, rows.size());
            assertEquals("Vakcode\nENG", rows.get(0));
            assertEquals("Soort\nlesson", rows.get(1));
            assertEquals("Type\nLes", rows.get(2));
            // The date row's value depends on time formatting, so only its title is checked.
            assertTrue(rows.get(3).startsWith("Datum en tijd\n"));
            assertEquals("Status\nGewijzigd", rows.get(4));
            assertEquals("Groepen\nICT1A", rows.get(5));
            assertEquals("Engels", ((TextView) main.findViewById(R.id.titleText)).getText().toString());
            assertEquals(View.VISIBLE, main.findViewById(R.id.lecturersCard).getVisibility());
            assertEquals(List.of("S. Smit"), texts(main.findViewById(R.id.lecturerList)));

            // The online lesson opens in the browser.
            String url = "https://meet.school.example/eng";
            // Robolectric resolves no activity for a view intent unless one is registered; this
            // entry lets a lookup for the URL find a handler.
            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new ActivityInfo();
            browser.activityInfo.packageName = "browser";
            browser.activityInfo.name = "Browser";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
            main.findViewById(R.id.conferenceButton).performClick();
            // The started intent's data is the conference URL itself.
            assertEquals(url, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

            // An event without a conference URL has no button.
            main.onBackPressed();
            // Back on the overview, a second event is opened the same way.
            waitFor(() -> eventRow(main, "Project") != null);
            eventRow(main, "Project").performClick();
            waitFor(() -> nav.getCurrentDestination().getId() == R.id.TimetableEventDetail);
            waitIdle(5);
            assertEquals(View.GONE, main.findViewById(R.id.conferenceButton).getVisibility());
            // This event lists two lecturers, in this order.
            assertEquals(List.of("A. Bakker", "S. Smit"), texts(main.findViewById(R.id.lecturerList)));
        } finally {
            server.stop();
        }
    }

    private static TimetableEvent event(String json) {
        // Parses a minimal event with a fixed id, times and name and empty lists; the given
        // members are spliced in before the closing brace. For example, event("\"lecturers\": []")
        // yields {..., "statusDefinition": [], "lecturers": []}.
        return new Gson().fromJson("{\"id\": \"x\", \"startDate\": \"2026-12-16T13:00:00\", \"endDate\": \"2026-12-16T14:30:00\", \"short_name\": \"\","
                + " \"long_name\": \"Les\", \"student_sets\": [], \"locations\": [], \"statusDefinition\": [], " + json + "}", TimetableEvent.class);
    }

    @Test
    public void emptyRowsAreLeftOutOrShowADashAndLecturersAreSplitAtTheFirstSpace() {
        TimetableDetailViewModel viewModel = new TimetableDetailViewModel();
        List<List<DetailItem>> items = new ArrayList<>();
        List<List<StaffMember>> lecturers = new ArrayList<>();
        List<Boolean> shown = new ArrayList<>();
        // Each emitted value is appended, so the last element is the state after the most recent
        // setTimetableEvent.
        viewModel.getDetailItems().observeForever(items::add);
        viewModel.getLecturers().observeForever(lecturers::add);
        viewModel.getShowLecturers().observeForever(shown::add);

        // The course code and the date are always shown, "-" when empty; the other empty rows are left out.
        StringBuilder names = new StringBuilder("\"Jan van Dijk\", \"Mono\"");
        // 32 lecturers in all: two named ones first, then L 0 to L 29.
        for (int i = 0; i < 30; i++) names.append(", \"L ").append(i).append('"');
        // An empty description, a notes value of "-" and a lecturer_note of "null" are all treated
        // as empty and dropped; the fixture's empty course code stays as "-".
        viewModel.setTimetableEvent(event("\"description\": \"\", \"notes\": \"-\", \"lecturer_note\": \"null\", \"lecturers\": [" + names + "]"));
        // Only the last emission counts; earlier ones come from observing before any event was
        // set.
        List<DetailItem> rows = items.get(items.size() - 1);
        assertEquals(2, rows.size());
        assertEquals(R.string.detail_course_code, rows.get(0).getTitleResId());
        assertEquals("-", rows.get(0).getText());
        assertEquals(R.string.detail_date_time, rows.get(1).getTitleResId());

        List<StaffMember> split = lecturers.get(lecturers.size() - 1);
        // The list is cut to 25 of the 32 names; index 24 holds L 22 because the two named
        // lecturers take indices 0 and 1, putting L i at index i + 2.
        assertEquals(25, split.size());
        assertEquals("Jan", split.get(0).getFirstName());
        // Split at the first space only, so a three-word name keeps its last two words as the last
        // name.
        assertEquals("van Dijk", split.get(0).getLastName());
        assertEquals("Mono", split.get(1).getFirstName());
        // A name without a space keeps the whole name as first name, and a single space as last
        // name.
        assertEquals(" ", split.get(1).getLastName());
        assertEquals("L 22", split.get(24).getFullName());
        // With lecturers present, the lecturers card is shown.
        assertTrue(shown.get(shown.size() - 1));

        viewModel.setTimetableEvent(event("\"lecturers\": []"));
        assertTrue(lecturers.get(lecturers.size() - 1).isEmpty());
        // An empty lecturers array gives an empty list and turns the card off.
        assertFalse(shown.get(shown.size() - 1));
    }
}
