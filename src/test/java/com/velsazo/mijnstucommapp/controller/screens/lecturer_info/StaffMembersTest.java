/*
 * Drives the staff list end to end in Robolectric against the replacement backend on port 8089. It
 * logs in as the student, opens More from the bottom bar and taps "Docenten". It then checks the
 * grouped list, the absent tab, search filtering and one staff member's page with its contact
 * buttons. rows flattens the list into its texts, section headers and member rows alike, and
 * waitForRows polls until that flat list matches. The server is stopped in finally, so it stops
 * even when an assertion fails.
 */
package com.velsazo.mijnstucommapp.controller.screens.lecturer_info;

import static com.velsazo.mijnstucommapp.ScreenTestSupport.findText;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.logInAsStudent;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitFor;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitIdle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.velsazo.mijnstucommapp.controller.screens.main_activity.MainActivity;
import com.velsazo.rocwestbrabant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import backend.Server;

/**
 * The staff list of the More menu: grouped by the initial of the last name, its tabs, its search and a staff member's page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class StaffMembersTest {

    /**
     * Reads the text of each direct child of the list, in view order, and casts every child to
     * TextView. If the list is not inflated yet, the result is an empty list rather than a
     * NullPointerException. That lets waitForRows poll before the screen exists.
     */
    private static List<String> rows(MainActivity main) {
        List<String> texts = new ArrayList<>();
        ViewGroup list = main.findViewById(R.id.lecturerList);
        for (int i = 0; list != null && i < list.getChildCount(); i++) texts.add(((TextView) list.getChildAt(i)).getText().toString());
        return texts;
    }

    /**
     * Passes only when the rows equal the expected list element by element, order included. An
     * extra or missing header never matches.
     */
    private static void waitForRows(MainActivity main, List<String> expected) throws InterruptedException {
        waitFor(() -> expected.equals(rows(main)));
    }

    @Test
    public void staffFromMoreAreGroupedByInitialFilteredByTabAndSearchAndOpenOne() throws Exception {
        Server server = Server.start(8089);
        try {
            MainActivity main = logInAsStudent();
            waitIdle(20);
            main.findViewById(R.id.More).performClick();
            waitIdle(10);
            RecyclerView menu = main.findViewById(R.id.navigationList);
            // A RecyclerView only creates views for items near its visible range. Scrolling first
            // gives findText a row view for "Docenten" to search.
            menu.scrollToPosition(9);
            waitIdle(2);
            ((View) findText(menu, "Docenten").getParent()).performClick();
            NavController nav = Navigation.findNavController(main, R.id.nav_host_fragment);
            // The tap navigates asynchronously, so the test waits until the nav host's current
            // destination is the staff screen.
            waitFor(() -> nav.getCurrentDestination().getId() == R.id.Staffmembers);

            // The server's staff in groups by the initial of the last name ("de Vries" under D), in order.
            waitForRows(main, List.of("B", "Anna Bakker (BKA)", "D", "Jan de Vries (VRJ)", "S", "Sanne Smit (SMS)", "V", "Marieke Visser (VSM)"));
            assertEquals("Medewerkers", ((TextView) main.findViewById(R.id.titleText)).getText().toString());

            // The second tab lists the absent staff.
            TabLayout tabs = main.findViewById(R.id.tabLayout);
            assertEquals(View.VISIBLE, tabs.getVisibility());
            // Tab 1 is the second tab, and its title must read "Afwezig".
            assertEquals("Afwezig", tabs.getTabAt(1).getText().toString());
            // Back on the first tab before the absent list came: that list no longer replaces the first tab's.
            tabs.getTabAt(1).select();
            tabs.getTabAt(0).select();
            // The idle gives the absent result time to arrive. The assertion below then reads the
            // rows directly instead of waiting, because the first tab's list must still be the one
            // shown.
            waitIdle(20);
            assertEquals(List.of("B", "Anna Bakker (BKA)", "D", "Jan de Vries (VRJ)", "S", "Sanne Smit (SMS)", "V", "Marieke Visser (VSM)"), rows(main));
            tabs.getTabAt(1).select();
            // Only Anna Bakker is absent in the data set, so the absent list is one header and one
            // row.
            waitForRows(main, List.of("B", "Anna Bakker (BKA)"));

            // Search on the full name; no match shows the search placeholder.
            tabs.getTabAt(0).select();
            waitForRows(main, List.of("B", "Anna Bakker (BKA)", "D", "Jan de Vries (VRJ)", "S", "Sanne Smit (SMS)", "V", "Marieke Visser (VSM)"));
            EditText search = main.findViewById(R.id.searchField);
            search.setText("xyz");
            // No name contains "xyz", so the list becomes empty and the placeholder text shows
            // instead.
            waitForRows(main, List.of());
            assertEquals("Geen medewerkers gevonden voor deze zoekopdracht.", ((TextView) main.findViewById(R.id.placeholderText)).getText().toString());
            // "VIS" in capitals still finds "Visser", so the search ignores case. It matches the
            // name, since the abbreviation VSM does not contain "VIS".
            search.setText("VIS");
            waitForRows(main, List.of("V", "Marieke Visser (VSM)"));

            // A staff member's page: the fields the settings show and the contact buttons.
            ((ViewGroup) main.findViewById(R.id.lecturerList)).getChildAt(1).performClick();
            waitFor(() -> nav.getCurrentDestination().getId() == R.id.LecturerDetail && main.findViewById(R.id.nameText) != null);
            waitIdle(5);
            assertEquals("Marieke Visser", ((TextView) main.findViewById(R.id.nameText)).getText().toString());
            assertEquals("Afkorting: VSM", ((TextView) main.findViewById(R.id.abbreviationText)).getText().toString());
            assertEquals("Afdeling: Talen", ((TextView) main.findViewById(R.id.facultyText)).getText().toString());
            ViewGroup buttons = main.findViewById(R.id.contactButtons);
            // Child 1 of the contact buttons is the call button; the mail button at child 0 is
            // clicked below.
            assertEquals("Bellen: 0761000003", ((TextView) buttons.getChildAt(1)).getText().toString());
            Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:m.visser@school.example"));
            ResolveInfo app = new ResolveInfo();
            app.activityInfo = new ActivityInfo();
            app.activityInfo.packageName = "mail";
            app.activityInfo.name = "Mail";
            // Robolectric's package manager resolves only the activities registered with it. This
            // registers a mail handler for exactly this mailto intent, so the mail button's intent
            // has something to resolve to.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(mail, app);
            buttons.getChildAt(0).performClick();
            // getNextStartedActivity returns the intent the button click started, and its data
            // must carry the staff member's address.
            assertEquals("mailto:m.visser@school.example", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        } finally {
            server.stop();
        }
    }
}
