/*
 * Drives the results screens end to end for the data set's student against a local server on port
 * 8089. The test opens one result from the dashboard, goes back, reaches the overview through
 * More, then checks the month grouping, the mark colours, the search and its empty placeholder,
 * and finally the exam tab and a detail. The helpers find a row by scrolling the list, and open a
 * detail while asserting the navigation destination and the header fields. Month headers are
 * computed with the app's own date utilities, so the expectations follow the run date.
 */
package com.velsazo.mijnstucommapp.controller.screens.results;

import static com.velsazo.mijnstucommapp.ScreenTestSupport.closeStartUpDialogs;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.findText;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.logInAsStudent;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitFor;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitIdle;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.velsazo.mijnstucommapp.controller.screens.main_activity.MainActivity;
import com.velsazo.rocwestbrabant.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

import app.util.DateTimeStringUtils;
import app.util.DateTimeUtils;
import backend.Server;

/**
 * Results as the data set's student reaches them: a result on the dashboard, then More, the tabs, a search and a row's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultsTest {
    private Server server;

    @Before
    public void startServer() {
        server = Server.start(8089);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The id of the navigation destination currently shown in the main host, compared against
     * destination ids in R.
     */
    private static int currentDestination(MainActivity main) {
        return Navigation.findNavController(main, R.id.nav_host_fragment).getCurrentDestination().getId();
    }

    /** The month header the app shows for a date the given number of days ago. */
    private static String month(int daysAgo) {
        // Uses the app's own formatting and clock, so the header text matches whatever the screen
        // renders on the day the test runs.
        return DateTimeStringUtils.getMonthAndYear(DateTimeUtils.now().minusDays(daysAgo));
    }

    /** The row of the named result, scrolled into view. */
    private static View row(RecyclerView list, String name) throws InterruptedException {
        // A RecyclerView only creates views for visible rows, so the loop scrolls one position at
        // a time until the name appears or the list ends.
        for (int i = 0; i < list.getAdapter().getItemCount() && findText(list, name) == null; i++) {
            list.scrollToPosition(i);
            waitIdle(2);
        }
        // The row is two levels above the name text; this depends on the row layout's nesting.
        return (View) findText(list, name).getParent().getParent();
    }

    /**
     * Taps a row, asserts that the app navigated to ResultDetail, waits until the detail view
     * exists, and checks the shown name and mark.
     */
    private static void openDetail(MainActivity main, View row, String name, String mark) throws InterruptedException {
        row.performClick();
        waitIdle(5);
        assertEquals(R.id.ResultDetail, currentDestination(main));
        waitFor(() -> main.findViewById(R.id.codeText) != null);
        assertEquals(name, text(main.findViewById(R.id.nav_host_fragment), R.id.nameText));
        assertEquals(mark, text(main.findViewById(R.id.nav_host_fragment), R.id.markText));
    }

    @Test
    public void tabsSearchAndDetailFromTheMenuAndTheDashboard() throws InterruptedException {
        MainActivity main = logInAsStudent();
        // A first start shows What's new and the start-up dialogs over the dashboard; the user closes them first.
        closeStartUpDialogs(main);
        waitFor(() -> findText(main.findViewById(R.id.resultsList), "Wiskunde toets 1") != null);
        // On the dashboard, the clickable item is the direct parent of the name text.
        openDetail(main, (View) findText(main.findViewById(R.id.resultsList), "Wiskunde toets 1").getParent(), "Wiskunde toets 1", "7.5");
        assertEquals("Code: WIS-T1", text(main.findViewById(R.id.nav_host_fragment), R.id.codeText));

        main.onBackPressed();
        waitIdle(10);
        main.findViewById(R.id.More).performClick();
        waitIdle(10);
        ((View) findText(main.findViewById(R.id.navigationList), "Resultaten").getParent()).performClick();
        waitFor(() -> main.findViewById(R.id.rvResultsOverview) != null);
        assertEquals(R.id.Results, currentDestination(main));
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Alles", tabs.getTabAt(0).getText().toString());
        assertEquals("Examens", tabs.getTabAt(1).getText().toString());

        // Every result of the student, newest first, under the month of its mutation date (else its test date).
        RecyclerView list = main.findViewById(R.id.rvResultsOverview);
        // Five results, dated 5, 12, 20, 40 and 100 days ago. The set gives the number of distinct
        // months, and so of headers. For example, if 5 and 12 days ago fall in one month, the
        // count is 4 and the list holds 5 + 4 = 9 items.
        int months = new HashSet<>(Arrays.asList(month(5), month(12), month(20), month(40), month(100))).size();
        waitFor(() -> list.getAdapter().getItemCount() == 5 + months);
        // The first item is the header for the newest result's month, so newest comes first.
        assertEquals(month(5), ((TextView) list.getChildAt(0)).getText().toString());
        View failed = row(list, "Nederlands lezen");
        assertEquals("5.1", text(failed, R.id.markText));
        // 5.1 is below the pass mark and gets the insufficient colour; 6.8 gets the sufficient
        // one.
        assertEquals(Color.parseColor("#C62828"), ((TextView) failed.findViewById(R.id.markText)).getCurrentTextColor());
        View passed = row(list, "Stage verslag");
        // The item just before a row is its month header; Stage verslag is the result from 100
        // days ago.
        assertEquals(month(100), ((TextView) list.getChildAt(list.indexOfChild(passed) - 1)).getText().toString());
        assertEquals("6.8", text(passed, R.id.markText));
        assertEquals(Color.parseColor("#2E7D32"), ((TextView) passed.findViewById(R.id.markText)).getCurrentTextColor());

        EditText search = main.findViewById(R.id.searchField);
        search.setText("ned");
        // Two items: one month header and the one matching row.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Nederlands lezen", text(row(list, "Nederlands lezen"), R.id.nameText));
        search.setText("geen-vak");
        // No match leaves no header either, and the placeholder is shown instead.
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.placeholderText).getVisibility());
        assertEquals("Geen resultaten gevonden voor je zoekopdracht.", text(main.findViewById(R.id.srlResultsOverview), R.id.placeholderText));
        search.setText("");
        waitFor(() -> list.getAdapter().getItemCount() == 5 + months);
        // Clearing the search brings back every row and header and hides the placeholder.
        assertEquals(View.GONE, main.findViewById(R.id.placeholderText).getVisibility());

        // The exam tab loads only that type from the server.
        tabs.getTabAt(1).select();
        // The exam tab has three results, from 5, 40 and 100 days ago, plus one header per
        // distinct month.
        waitFor(() -> list.getAdapter().getItemCount() == 3 + new HashSet<>(Arrays.asList(month(5), month(40), month(100))).size());
        View exam = row(list, "Engels spreken");
        assertEquals("V", text(exam, R.id.markText));
        openDetail(main, exam, "Engels spreken", "V");
        assertEquals("Soort: Examens", text(main.findViewById(R.id.nav_host_fragment), R.id.typeText));
    }
}
