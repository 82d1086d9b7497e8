/*
 * Runs the My buddy screen under Robolectric against backend.Server on port 8089, which each test
 * starts and stops. After logging in, the test taps the Buddy row in More and waits for the
 * MyBuddy destination. It checks the buddy's avatar initials, name, three detail rows and both
 * contact buttons. It then reports her through the confirmation dialog and waits until the Buddy
 * destination shows its no-buddy text.
 */
package com.velsazo.mijnstucommapp.controller.screens.buddy;

import static com.velsazo.mijnstucommapp.ScreenTestSupport.findText;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.logInAsStudent;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitFor;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitIdle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.velsazo.mijnstucommapp.controller.screens.main_activity.MainActivity;
import com.velsazo.rocwestbrabant.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Server;

/**
 * The student, whom the replacement server links to Lisa, opens Buddy from the More menu: My buddy shows her initials,
 * rows and contact buttons; reporting her ends the link, so Buddy then says there is no buddy.
 */
@RunWith(RobolectricTestRunner.class)
public class MyBuddyTest {
    private Server server;

    @Before
    public void startServer() {
        server = Server.start(8089);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void moreBuddyShowsTheBuddyAndReportsHer() throws Exception {
        MainActivity main = logInAsStudent();
        waitIdle(20);
        main.findViewById(R.id.More).performClick();
        waitIdle(10);
        RecyclerView list = main.findViewById(R.id.navigationList);
        // The row sits further down the list, so it is scrolled into view; otherwise RecyclerView
        // has not laid it out and findText cannot see it.
        list.scrollToPosition(7);
        waitIdle(2);
        ((View) findText(list, "Buddy").getParent()).performClick();
        NavController nav = Navigation.findNavController(main, R.id.nav_host_fragment);
        // Navigation happens after the click has been handled, so the test polls the destination
        // id instead of checking it once.
        waitFor(() -> nav.getCurrentDestination().getId() == R.id.MyBuddy);
        waitIdle(5);
        // "Lisa de Boer" gives "LB": the lower-case "de" adds no letter.
        assertEquals("LB", ((TextDrawable) ((ImageView) main.findViewById(R.id.avatarImage)).getDrawable()).getText());
        assertEquals("Lisa de Boer", ((TextView) main.findViewById(R.id.nameText)).getText().toString());
        RecyclerView rows = main.findViewById(R.id.rvDetails);
        // The adapter's count covers every row, including any not on screen.
        assertEquals(3, rows.getAdapter().getItemCount());
        assertNotNull(findText(rows, "Gamen, voetbal"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.emailButton).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.whatsAppButton).getVisibility());

        main.findViewById(R.id.reportButton).performClick();
        waitIdle(5);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Je buddy is gemeld".equals(ShadowToast.getTextOfLatestToast()));
        // The destination is already Buddy when the toast shows, but the no-buddy text may come
        // later, so that is waited for separately.
        assertEquals(R.id.Buddy, nav.getCurrentDestination().getId());
        waitFor(() -> findText(main.findViewById(R.id.nav_host_fragment), "Je hebt nog geen buddy.") != null);
    }
}
