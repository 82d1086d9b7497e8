/*
 * Tests the student's attendance overview. The first test logs in against a local Server, opens
 * attendance from the More menu, and checks the figures, texts and absences the screen shows. The
 * second test drives an AttendanceViewModel directly to check its labels, the minimum's visibility
 * and the empty states. Each test starts its own server on port 8089 and stops it in a finally
 * block, so a failing assertion still frees the port.
 */
package com.velsazo.mijnstucommapp.controller.screens.attendance;

import static com.velsazo.mijnstucommapp.ScreenTestSupport.findText;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.logInAsStudent;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitFor;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitIdle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.velsazo.mijnstucommapp.controller.screens.main_activity.MainActivity;
import com.velsazo.mijnstucommapp.models.attendance.AttendanceInfo;
import com.velsazo.rocwestbrabant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseViewModel;
import backend.Server;

/**
 * The student's attendance from the More menu, and the rules its texts and states follow.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

    /**
     * This cast fails when the view is absent, which is why the wait below checks the disclaimer
     * view for null before reading texts.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void attendanceFromMoreShowsHoursPercentagesAbsencesAndDisclaimer() throws Exception {
        Server server = Server.start(8089);
        try {
            MainActivity main = logInAsStudent();
            waitIdle(20);
            // The More tab opens the list that holds the attendance entry.
            main.findViewById(R.id.More).performClick();
            waitIdle(10);
            RecyclerView menu = main.findViewById(R.id.navigationList);
            // The list is scrolled far enough down that the "Presentie" row is laid out, since
            // findText only searches views that exist.
            menu.scrollToPosition(10);
            waitIdle(2);
            ((View) findText(menu, "Presentie").getParent()).performClick();
            NavController nav = Navigation.findNavController(main, R.id.nav_host_fragment);
            // The wait ends only when the screen is the attendance destination and its texts have
            // been filled in.
            waitFor(() -> nav.getCurrentDestination().getId() == R.id.Attendance && main.findViewById(R.id.disclaimerText) != null
                    && !text(main, R.id.attendedText).isEmpty() && !text(main, R.id.disclaimerText).isEmpty());

            // Shares of the relative total (37, 32, 2, 0.5 and 0.5 of 40), one decimal; hours with the configured decimals.
            assertEquals("92.5 % aanwezig", text(main, R.id.attendedText));
            assertEquals("111 van 120.3 uur aanwezig", text(main, R.id.hoursText));
            assertEquals("Minimale aanwezigheid: 80 %", text(main, R.id.minimumText));
            assertEquals(View.VISIBLE, main.findViewById(R.id.minimumText).getVisibility());
            assertEquals("Geoorloofd afwezig: 5 %", text(main, R.id.authorizedText));
            // 0.5 of 40 is 1.25 %, which shows with one decimal as 1.3.
            assertEquals("Ongeoorloofd afwezig: 1.3 %", text(main, R.id.unauthorizedText));
            // The spoken summary repeats the figures without a space before "%" and adds the
            // second 0.5 share as "Onbekend".
            assertEquals("Aanwezigheid 92.5%, Minimale aanwezigheid 80%, Geoorloofd afwezig 5%, Ongeoorloofd afwezig 1.3%, Onbekend 1.3%.",
                    main.findViewById(R.id.statsBlock).getContentDescription().toString());
            assertEquals(View.VISIBLE, main.findViewById(R.id.explanationText).getVisibility());
            assertEquals(View.GONE, main.findViewById(R.id.placeholderText).getVisibility());

            // The recent absences: description, then the label of its type and the days it covers.
            ViewGroup absences = main.findViewById(R.id.absencesList);
            assertEquals(2, absences.getChildCount());
            String first = ((TextView) absences.getChildAt(0)).getText().toString();
            String second = ((TextView) absences.getChildAt(1)).getText().toString();
            // The first absence is authorized, and its day range covers the 23rd and the 24th.
            assertTrue(first, first.startsWith("Ziek gemeld\nGeoorloofd afwezig ") && first.contains("23") && first.contains("24"));
            assertTrue(second, second.startsWith("Niet bij de les\nOngeoorloofd afwezig "));
            assertEquals("Afwezigheid meld je bij je mentor.", text(main, R.id.disclaimerText));
        } finally {
            server.stop();
        }
    }

    @Test
    public void labelsMinimumAndEmptyStateFollowTheData() throws Exception {
        Server server = Server.start(8089);
        try {
            logInAsStudent();
            // The view model is built directly, outside any screen, once the login has stored a
            // session.
            AttendanceViewModel viewModel = new AttendanceViewModel();
            // Type 2 is unauthorized, any other type authorized; the label stands in for a missing description
            // and comes before the range only when there is a description.
            assertEquals("Ziek", viewModel.getAttendanceDescription(new AttendanceInfo("Ziek", 2, null, null)));
            assertEquals("Ongeoorloofd afwezig", viewModel.getAttendanceDescription(new AttendanceInfo("", 2, null, null)));
            assertEquals("Geoorloofd afwezig", viewModel.getAttendanceDescription(new AttendanceInfo(null, null, null, null)));
            assertTrue(viewModel.formatAttendanceTimeRange(new AttendanceInfo("Ziek", 2, "2026-03-02", "2026-03-04")).startsWith("Ongeoorloofd afwezig "));
            assertTrue(viewModel.formatAttendanceTimeRange(new AttendanceInfo("Ziek", 1, "2026-03-02", "2026-03-04")).startsWith("Geoorloofd afwezig "));
            // With an empty description, the range text leaves out the type label.
            assertFalse(viewModel.formatAttendanceTimeRange(new AttendanceInfo("", 2, "2026-03-02", "2026-03-04")).contains("afwezig"));

            List<Boolean> minimumShown = new ArrayList<>();
            // Observing forever records every value emitted, in order, so the list shows one
            // visibility per minimum that is set.
            viewModel.getMinimumPercentageVisible().observeForever(minimumShown::add);
            viewModel.getMinimumPercentage().setValue(0.0);
            viewModel.getMinimumPercentage().setValue(Double.NaN);
            viewModel.getMinimumPercentage().setValue(0.5);
            // A minimum of 0.0 or NaN hides the minimum line; 0.5 shows it.
            assertEquals(List.of(false, false, true), minimumShown);

            List<BaseViewModel.EmptyState> states = new ArrayList<>();
            viewModel.getEmptyState().observeForever(states::add);
            viewModel.getAttendanceCourses().setValue(null);
            // Null courses while online give NO_DATA.
            assertEquals(BaseViewModel.EmptyState.NO_DATA, states.get(states.size() - 1));
            viewModel.getAttendanceCourses().setValue(new ArrayList<>());
            assertEquals(BaseViewModel.EmptyState.DONT_SHOW, states.get(states.size() - 1));
            // An empty list instead gives DONT_SHOW, and hasData is false.
            assertFalse(viewModel.hasData.getValue());

            ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            // Setting the active network's capabilities to null through the Robolectric shadow
            // makes the device look offline.
            shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), null);
            // A fresh view model is made after going offline, and for null courses it reports
            // NO_INTERNET instead of NO_DATA.
            AttendanceViewModel offline = new AttendanceViewModel();
            List<BaseViewModel.EmptyState> offlineStates = new ArrayList<>();
            offline.getEmptyState().observeForever(offlineStates::add);
            offline.getAttendanceCourses().setValue(null);
            assertEquals(BaseViewModel.EmptyState.NO_INTERNET, offlineStates.get(offlineStates.size() - 1));
        } finally {
            server.stop();
        }
    }
}
