/*
 * Drives the room search and room detail end to end against a local server on port 8089, reached
 * through More and Lokalen. The test covers the minimum search length, an answer arriving after
 * the text was cleared, a search with no rooms, and then three rooms: occupied, about to be
 * occupied, and free. open() searches, taps the single result and waits for the detail to show
 * that room. Status is read from the colour of the name bar and from the detail rows.
 */
package com.velsazo.mijnstucommapp.controller.screens.room_availability;

import static com.velsazo.mijnstucommapp.ScreenTestSupport.findText;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.logInAsStudent;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitFor;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitIdle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.velsazo.mijnstucommapp.controller.screens.main_activity.MainActivity;
import com.velsazo.rocwestbrabant.R;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Server;

/**
 * Room availability as the data set's student reaches it: More, Lokalen, a search, then a room's status.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomAvailabilityTest {
    private Server server;

    @Before
    public void startServer() {
        server = Server.start(8089);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static int currentDestination(MainActivity main) {
        return Navigation.findNavController(main, R.id.nav_host_fragment).getCurrentDestination().getId();
    }

    /**
     * Returns the placeholder text only while it is visible, and null otherwise, so a hidden but
     * filled placeholder does not count.
     */
    private static String placeholder(MainActivity main) {
        TextView text = main.findViewById(R.id.placeholderText);
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
    }

    /** Searches, opens the named room and returns the detail's name bar once the server answered. */
    private static TextView open(MainActivity main, String search, String name) throws InterruptedException {
        ((EditText) main.findViewById(R.id.searchField)).setText(search);
        RecyclerView rooms = main.findViewById(R.id.rvRoomAvailabilityOverview);
        // Waits for exactly one result that has the expected name, so the tap cannot land on
        // another room or on a stale list.
        waitFor(() -> rooms.getChildCount() == 1 && findText(rooms, name) != null);
        rooms.getChildAt(0).performClick();
        waitIdle(5);
        assertEquals(R.id.LocationsDetail, currentDestination(main));
        // Waits until the name bar holds this room's name, which shows that the server's answer
        // for it has been applied.
        waitFor(() -> main.findViewById(R.id.nameText) != null && name.contentEquals(((TextView) main.findViewById(R.id.nameText)).getText()));
        return main.findViewById(R.id.nameText);
    }

    private static int color(TextView nameBar) {
        // Assumes the name bar's background is a plain ColorDrawable; the colour encodes the
        // room's status.
        return ((ColorDrawable) nameBar.getBackground()).getColor();
    }

    @Test
    public void searchOpensRoomsFreeOccupiedAndAboutToBeOccupied() throws InterruptedException {
        MainActivity main = logInAsStudent();
        waitIdle(20);
        main.findViewById(R.id.More).performClick();
        waitIdle(10);
        ((View) findText(main.findViewById(R.id.navigationList), "Lokalen").getParent()).performClick();
        waitFor(() -> main.findViewById(R.id.rvRoomAvailabilityOverview) != null);
        assertEquals(R.id.Locations, currentDestination(main));
        String prompt = "Typ minstens twee tekens om een lokaal te zoeken.";
        assertEquals(prompt, placeholder(main));

        // One character searches nothing; two or more search the server's rooms by name.
        EditText search = main.findViewById(R.id.searchField);
        RecyclerView rooms = main.findViewById(R.id.rvRoomAvailabilityOverview);
        search.setText("l");
        waitIdle(5);
        // One character starts no search: the list stays empty and the prompt stays visible.
        assertEquals(0, rooms.getAdapter().getItemCount());
        assertEquals(prompt, placeholder(main));
        search.setText("lokaal");
        // Two rooms on the server match "lokaal", and the prompt is hidden.
        waitFor(() -> rooms.getAdapter().getItemCount() == 2);
        assertEquals(null, placeholder(main));
        // Text cleared before the server answers: its answer no longer fills the list.
        search.setText("theorie");
        // Clearing right after typing means the "theorie" answer arrives after the text is empty;
        // the list must stay empty, and the prompt must return.
        search.setText("");
        waitIdle(20);
        assertEquals(0, rooms.getAdapter().getItemCount());
        assertEquals(prompt, placeholder(main));
        search.setText("zolder");
        waitFor(() -> "Geen lokalen gevonden.".equals(placeholder(main)));
        assertEquals(0, rooms.getAdapter().getItemCount());

        // A booking runs: occupied until it ends, then free until the next one.
        TextView occupied = open(main, "theorie", "A1.01 Theorielokaal");
        assertEquals(Color.parseColor("#C62828"), color(occupied));
        RecyclerView rows = main.findViewById(R.id.rvRoomAvailabilityDetail);
        // Three rows: reserved, then available from, then capacity, which is 32 for this room.
        waitFor(() -> rows.getChildCount() == 3);
        assertEquals("Gereserveerd", ((TextView) rows.getChildAt(0).findViewById(R.id.titleText)).getText().toString());
        assertEquals("32", ((TextView) rows.getChildAt(2).findViewById(R.id.detailText)).getText().toString());
        main.onBackPressed();
        waitIdle(10);

        // A booking starts within a quarter of an hour.
        TextView soon = open(main, "stilte", "A0.12 Stilteruimte");
        // A booking due soon makes the bar orange, and the detail says the room will be occupied
        // soon.
        assertEquals(Color.parseColor("#EF6C00"), color(soon));
        waitFor(() -> findText(main.findViewById(R.id.rvRoomAvailabilityDetail), "Binnenkort bezet") != null);
        main.onBackPressed();
        waitIdle(10);

        // Taken before opening, so the assertion below holds even if the clock's minute rolls over
        // while the detail loads.
        DateTime before = DateTime.now();
        TextView free = open(main, "studieplein", "B0.01 Studieplein");
        assertEquals(Color.parseColor("#2E7D32"), color(free));
        // A free room is free from now on.
        RecyclerView freeRows = main.findViewById(R.id.rvRoomAvailabilityDetail);
        waitFor(() -> freeRows.getChildCount() > 0);
        String from = ((TextView) freeRows.getChildAt(0).findViewById(R.id.detailText)).getText().toString();
        // The first row ends in the current time as HH:mm: either the minute before opening or the
        // minute now.
        assertTrue(from, from.endsWith(" " + before.toString("HH:mm")) || from.endsWith(" " + DateTime.now().toString("HH:mm")));
    }
}
