/*
 * Drives the dashboard through the app's real start path against backend.Server on port 8089. next
 * builds whichever activity the previous one started, going from the splash screen to login, and
 * the main screen is built from the login's intent after skipWalkthrough. The first test checks
 * where the login title sits, the filled cards, the timetable window, a refresh, closing the
 * update card and opening news. The second runs in the night theme and checks the enrollment
 * card's contrast and the navigation to the steps and one step's detail.
 */
package com.velsazo.mijnstucommapp.controller.screens.dashboard;

import static com.velsazo.mijnstucommapp.ScreenTestSupport.closeStartUpDialogs;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.findText;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.logInAsStudent;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.skipWalkthrough;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitFor;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitForNextActivity;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitIdle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import com.velsazo.mijnstucommapp.controller.screens.main_activity.MainActivity;
import com.velsazo.mijnstucommapp.controller.screens.splash_screen.SplashScreenActivity;
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage;
import com.velsazo.mijnstucommapp.models.timetable.TimetableEvent;
import com.velsazo.rocwestbrabant.R;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.util.DateTimeUtils;
import backend.Server;

/**
 * The dashboard as a data-set student reaches it: launcher, login, then the main screen's start destination.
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

    /** The activity that the given one starts. */
    private static Activity next(Activity activity) throws Exception {
        // The class is looked up by the name in the started intent, so the chain needs no
        // knowledge of the next screen. Class.forName throws if the class is unknown, and
        // asSubclass throws if it is not an Activity.
        Intent intent = waitForNextActivity(activity);
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static boolean shows(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches text that contains the string, ignoring case, so part of a
        // label is enough.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void studentSeesTheFilledCardsRefreshesClosesTheUpdateCardAndOpensTheNews() throws Exception {
        Activity login = next(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
        // The app's name shows on the screen above the login card, once the card has moved it there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View title = login.findViewById(R.id.loginTitle);
        int[] titleAt = new int[2], cardAt = new int[2];
        title.getLocationOnScreen(titleAt);
        login.findViewById(R.id.loginCardInput).getLocationOnScreen(cardAt);
        // Index 1 holds the y position: the title must start on screen and end at or above the
        // card's top edge.
        assertTrue(titleAt[1] >= 0 && titleAt[1] + title.getHeight() <= cardAt[1]);
        ((EditText) login.findViewById(R.id.usernameEdit)).setText("student");
        ((EditText) login.findViewById(R.id.passwordEdit)).setText("student");
        login.findViewById(R.id.loginButton).performClick();
        // skipWalkthrough changes the login's intent before the main screen is built from it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, skipWalkthrough(waitForNextActivity(login))).setup().get();
        Fragment host = main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The nav host's primary navigation fragment is the destination on show, here the start
        // destination.
        Fragment dashboard = host.getChildFragmentManager().getPrimaryNavigationFragment();
        View root = dashboard.requireView();
        // All five texts must be present in the same poll.
        waitFor(() -> shows(root, "Open dag op 24 januari") && shows(root, "Wiskunde toets 1") && shows(root, "Intake") && shows(root, "Stap 2 van 3") && shows(root, "Er is een nieuwe versie."));
        // The timetable card: the events of the first two days that have any, up to the end of the day a week from now.
        DashboardViewModel viewModel = new ViewModelProvider(dashboard).get(DashboardViewModel.class);
        // For example, at 10:00 on a Monday the window ends at 23:59:59.999 on the following
        // Monday.
        DateTime endOfWindow = DateTime.now().plusDays(7).withTime(23, 59, 59, 999);
        List<TimetableEvent> events = viewModel.getTimetableEvents().getValue();
        assertTrue(!events.isEmpty() && events.stream().map(TimetableEvent::getDay).distinct().count() <= 2);
        for (TimetableEvent event : events) {
            // The event's start date is the failure message, so a failing event can be identified.
            assertFalse(event.startDate, DateTimeUtils.parseDateTimeUtc(event.startDate).isAfter(endOfWindow));
            assertTrue(shows(root, event.getNameLong()));
            // Its times read as the time of day here, and its day as the app writes it, not as the server's date.
            assertTrue(shows(root, new DateTime(event.startDate).toString("HH:mm") + " - " + new DateTime(event.endDate).toString("HH:mm")));
            assertFalse(shows(root, event.getDay()));
        }
        // A pull to refresh with changed subscriptions resets them without blocking, stores their new hash and ends.
        SharedPreferencesLocalStorage storage = SharedPreferencesLocalStorage.getInstance();
        // Storing 1 forces a mismatch with the current subscriptions. The wait passes once the
        // refresh has written another hash and isLoading is no longer true; null also counts as
        // not loading.
        storage.setTimetableSubscriptionsHashcode(1);
        viewModel.onRefresh();
        waitFor(() -> storage.getTimetableSubscriptionsHashcode() != 1 && !Boolean.TRUE.equals(viewModel.isLoading.getValue()));

        // A first start shows What's new and the start-up dialogs over the dashboard; the user closes them first.
        NavController nav = NavHostFragment.findNavController(host);
        closeStartUpDialogs(main);
        root.findViewById(R.id.updateClose).performClick();
        // Closing removes the card from the view tree, not just hides it, so the lookup returns
        // null.
        assertNull(root.findViewById(R.id.updateCard));
        root.findViewById(R.id.newsTitle).performClick();
        // Idling runs the navigation the click queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.News, nav.getCurrentDestination().getId());
    }

    @Test
    @Config(qualifiers = "night")
    public void theEnrollmentCardOpensTheStepsAndAStepItsDetail() throws Exception {
        MainActivity main = logInAsStudent();
        closeStartUpDialogs(main);
        // In the dark theme the card is dark too, so its light text reads.
        int card = ((GradientDrawable) main.findViewById(R.id.enrollmentCard).getBackground()).getColor().getDefaultColor();
        // 4.5 to 1 is the WCAG AA minimum contrast for normal text.
        assertTrue(ColorUtils.calculateContrast(((TextView) main.findViewById(R.id.enrollmentTitle)).getCurrentTextColor(), card) >= 4.5);
        NavController nav = Navigation.findNavController(main, R.id.nav_host_fragment);
        main.findViewById(R.id.enrollmentMore).performClick();
        // The step's label holds both lines in one text view, separated by a newline.
        waitFor(() -> nav.getCurrentDestination().getId() == R.id.Enrollment_progress && findText(main.getWindow().getDecorView(), "Intake\nStap 2 van 3") != null);
        findText(main.getWindow().getDecorView(), "Intake\nStap 2 van 3").performClick();
        waitIdle(5);
        assertEquals(R.id.Enrollment_progress_Detail, nav.getCurrentDestination().getId());
        // The detail screen shows the same two-line label as the step that was tapped.
        assertTrue(shows(main.getWindow().getDecorView(), "Intake\nStap 2 van 3"));
    }
}
