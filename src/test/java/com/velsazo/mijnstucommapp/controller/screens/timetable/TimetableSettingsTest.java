/*
 * Exercises the timetable settings screens of the logged-in student against the local backend on
 * port 8089: the display options, a subscription's options, removing a subscription and adding
 * timetables through search. setUp leaves each test on the settings list with its two
 * subscriptions shown. The tests compare what the screens do with the stored preferences and with
 * the subscriptions the server's own endpoint returns, read directly over HTTP. Two tests call
 * TimetableSettingsViewModel directly: one uses the instance scoped to the activity, and one
 * builds fresh instances, partly with the network made to look absent.
 */
package com.velsazo.mijnstucommapp.controller.screens.timetable;

import static com.velsazo.mijnstucommapp.ScreenTestSupport.closeStartUpDialogs;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.findText;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.logInAsStudent;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitFor;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitIdle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsazo.mijnstucommapp.controller.screens.main_activity.MainActivity;
import com.velsazo.mijnstucommapp.controller.screens.timetable.settings.TimetableSettingsViewModel;
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage;
import com.velsazo.mijnstucommapp.models.timetable.CalendarDisplayType;
import com.velsazo.mijnstucommapp.models.timetable.Subscription;
import com.velsazo.rocwestbrabant.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.dialog.ModalDialogBuilder;
import backend.Server;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The timetable settings of the data set's student, opened from the timetable of the bottom bar.
 */
@RunWith(RobolectricTestRunner.class)
public class TimetableSettingsTest {
    private Server server;
    /**
     * Set in setUp after login; every helper reads its views from it, so setUp has to run first.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = Server.start(8089);
        main = logInAsStudent();
        // Close the first start's dialogs over the dashboard, then open the timetable and its settings.
        closeStartUpDialogs(main);
        NavController nav = Navigation.findNavController(main, R.id.nav_host_fragment);
        main.findViewById(R.id.Timetable).performClick();
        waitIdle(10);
        main.findViewById(R.id.settingsButton).performClick();
        // waitForList returns once the list has child views, so the count below is read after the
        // subscriptions have loaded.
        RecyclerView list = waitForList();
        assertEquals(R.id.TimetableSettings, nav.getCurrentDestination().getId());
        // The student starts with two subscriptions; later tests count on from this.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private RecyclerView waitForList() throws InterruptedException {
        // Both the view and at least one child are required, since the fragment's view and the
        // adapter's data arrive at different times.
        waitFor(() -> main.findViewById(R.id.recyclerView) != null && ((RecyclerView) main.findViewById(R.id.recyclerView)).getChildCount() > 0);
        return main.findViewById(R.id.recyclerView);
    }

    private View row(String name) throws InterruptedException {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the name, ignoring case; the
        // first match's parent is taken as the row.
        waitForList().findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        // With no match, get(0) throws IndexOutOfBoundsException, so a bare call also works as a
        // check that the row exists.
        return (View) found.get(0).getParent();
    }

    /** The student's subscriptions as the server holds them. */
    private static List<JsonObject> serverSubscriptions() throws Exception {
        // Reads the server's current list directly, independent of what the app shows.
        Request request = new Request.Builder().url("http://localhost:8089/api/timetable/subscriptions")
                .header("Authorization", "Bearer " + SharedPreferencesLocalStorage.getInstance().getAccessToken()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonElement e : JsonParser.parseString(response.body().string()).getAsJsonArray()) out.add(e.getAsJsonObject());
            return out;
        }
    }

    private static String enabledOptions() throws Exception {
        // Options of the first subscription the server returns, as JSON text that callers search
        // for an option id by substring.
        return serverSubscriptions().get(0).get("enabled_timetable_options").toString();
    }

    @Test
    public void weekViewAndHiddenFreeDaysAreStoredAndTheTimetableFollows() throws Exception {
        // Choosing week is stored in the preferences at once, and the button then shows as
        // selected.
        main.findViewById(R.id.weekButton).performClick();
        waitIdle(2);
        assertEquals(CalendarDisplayType.WEEK, SharedPreferencesLocalStorage.getInstance().getCalendarDisplayType());
        assertTrue(main.findViewById(R.id.weekButton).isSelected());
        // Week view offers to hide the days without activities; the timetable then leaves them out.
        main.findViewById(R.id.hideFreeDaysSwitch).performClick();
        // The switch writes at once: free days are no longer to be shown.
        assertFalse(SharedPreferencesLocalStorage.getInstance().shouldScheduleShowFreeDays());
        main.onBackPressed();
        waitIdle(10);
        // Back on the timetable, the title names the week.
        assertTrue(((TextView) main.findViewById(R.id.subtitleText)).getText().toString().startsWith("Deze week"));
        ArrayList<View> placeholders = new ArrayList<>();
        // No day placeholder is left in the overview, since days without activities are dropped.
        main.findViewById(R.id.rvTimetableOverview).findViewsWithText(placeholders, "Geen activiteiten", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(placeholders.isEmpty());
        // The week's lessons (the data set has some on each weekday) are shown.
        TextView firstRow = main.findViewById(R.id.rvTimetableOverview).findViewById(R.id.nameText);
        // The first name view found in the overview holds a lesson name.
        assertFalse(firstRow.getText().toString().isEmpty());
    }

    @Test
    public void togglingAChildSubscriptionSetsTheParentsOptionsOnTheServer() throws Exception {
        row("ICT1A").performClick();
        // The detail lists two options; waiting for both keeps the click from coming before the
        // list is bound.
        waitFor(() -> main.findViewById(R.id.optionsList) != null && ((ViewGroup) main.findViewById(R.id.optionsList)).getChildCount() == 2);
        ViewGroup options;
        assertEquals(R.id.TimetableSubscriptionDetail, Navigation.findNavController(main, R.id.nav_host_fragment).getCurrentDestination().getId());
        waitIdle(5);
        options = main.findViewById(R.id.optionsList);
        // Toggling the first option is sent to the server; the wait repeats until the first
        // subscription's enabled options include sub-1-wis.
        options.getChildAt(0).performClick();
        waitFor(() -> {
            try {
                return enabledOptions().contains("sub-1-wis");
            } catch (Exception e) {
                // The HTTP read throws checked exceptions, which cannot leave the lambda, so they
                // are rethrown as AssertionError and fail the test.
                throw new AssertionError(e);
            }
        });
        // Lets the first toggle settle before the same option is toggled back.
        waitIdle(5);
        options.getChildAt(0).performClick();
        waitFor(() -> {
            try {
                // The second toggle turns the option off, and the server drops it again.
                return !enabledOptions().contains("sub-1-wis");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void leavingASubscriptionsDetailClearsItsSelection() throws Exception {
        // Obtained with the activity as owner, so this is the instance scoped to MainActivity
        // rather than a new one.
        LiveData<Boolean> removable = new ViewModelProvider(main).get(TimetableSettingsViewModel.class).getSubscriptionRemovable();
        // Observed so that a derived value is kept current while the screens change.
        removable.observeForever(value -> { });
        row("ICT1A").performClick();
        waitFor(() -> main.findViewById(R.id.optionsList) != null);
        main.onBackPressed();
        waitIdle(10);
        assertEquals(R.id.TimetableSettings, Navigation.findNavController(main, R.id.nav_host_fragment).getCurrentDestination().getId());
        // After leaving the detail no subscription is selected any more, so removal is not
        // offered.
        assertFalse(removable.getValue());
    }

    @Test
    public void removingASubscriptionFromItsDetailAsksFirstDeletesItOnTheServerAndReturnsToTheList() throws Exception {
        // The data set's removable subscription has no options, so a row tap removes it from the list; with an option
        // (set through the server's own endpoint, as the placeholder wizard would) it opens its detail.
        Request options = new Request.Builder().url("http://localhost:8089/api/timetable/subscriptions")
                .header("Authorization", "Bearer " + SharedPreferencesLocalStorage.getInstance().getAccessToken())
                .post(RequestBody.create("{\"timetable_id\": \"sub-3\", \"timetable_options\": [\"opt-lessons\"]}", MediaType.get("application/json"))).build();
        // Only the side effect on the server matters; the response is closed unread.
        new OkHttpClient().newCall(options).execute().close();
        main.onBackPressed();
        waitIdle(10);
        // Leaving and reopening the settings reloads the list, so the new option is seen.
        main.findViewById(R.id.settingsButton).performClick();
        // With an option set, the row opens its detail instead of removing the subscription.
        row("A. Bakker").performClick();
        waitFor(() -> main.findViewById(R.id.removeButton) != null);
        main.findViewById(R.id.removeButton).performClick();
        waitIdle(5);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation dialog's positive button confirms the removal.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast confirms that the server has deleted it.
        waitFor(() -> "Rooster verwijderd".equals(ShadowToast.getTextOfLatestToast()));
        waitIdle(10);
        assertEquals(R.id.TimetableSettings, Navigation.findNavController(main, R.id.nav_host_fragment).getCurrentDestination().getId());
        // One of the two subscriptions remains in the list, and the server agrees.
        waitFor(() -> ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 1);
        assertEquals(1, serverSubscriptions().size());
    }

    @Test
    public void aFixedSubscriptionIsRefusedAndOfflineOnlyExplains() throws Exception {
        TimetableSettingsViewModel viewModel = new TimetableSettingsViewModel();
        viewModel.connectivity.observeForever(online -> { });
        viewModel.requestRemoveSubscription(new Subscription("sub-1", "ICT1A", true), false);
        // A fixed subscription gets an error message and no navigation.
        assertEquals(Integer.valueOf(R.string.toast_subscription_cannot_remove), viewModel.errorMessage.getValue());
        assertNull(viewModel.navigationBundle.getValue());
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is made to look absent before a second view model is built, so that one
        // starts out offline.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), null);
        TimetableSettingsViewModel offline = new TimetableSettingsViewModel();
        offline.connectivity.observeForever(online -> { });
        offline.requestRemoveSubscription(new Subscription("sub-3", "A. Bakker", true), true);
        // Offline, the request navigates to a modal dialog whose builder is passed serialized in
        // the bundle.
        ModalDialogBuilder dialog = (ModalDialogBuilder) offline.navigationBundle.getValue().getSerializable("modal_dialog");
        assertEquals(R.string.dialog_ok, dialog.getPositiveButton());
        // The dialog offers only OK, which carries no action.
        assertNull(dialog.getPositiveAction());
        // From the subscription detail the dialog opens by that screen's action.
        assertEquals(R.id.action_TimetableSubscriptionDetail_to_ModalDialog, offline.navigationBundle.getValue().getInt("navigation_screen"));
    }

    /** Opens the search from the settings' search button and searches for the query among the timetables of the type. */
    private TextView search(String type, String query) throws InterruptedException {
        main.findViewById(R.id.searchButton).performClick();
        waitIdle(5);
        assertEquals(R.id.TimetableSubscriptionSearch, Navigation.findNavController(main, R.id.nav_host_fragment).getCurrentDestination().getId());
        // The type is chosen by clicking the view that shows its label.
        findText(main.findViewById(R.id.typeGroup), type).performClick();
        ((EditText) main.findViewById(R.id.queryInput)).setText(query);
        main.findViewById(R.id.findButton).performClick();
        // The message view is returned so callers can wait on its text; the search result itself
        // is not awaited here.
        return main.findViewById(R.id.messageText);
    }

    @Test
    public void aTimetableFoundBySearchIsAddedAndListed() throws Exception {
        search("Docent", "de vries");
        // Results arrive asynchronously.
        waitFor(() -> findText(main.findViewById(R.id.resultsList), "J. de Vries") != null);
        findText(main.findViewById(R.id.resultsList), "J. de Vries").performClick();
        // Tapping a result adds it as a subscription, and the message confirms it.
        waitFor(() -> "Rooster toegevoegd".contentEquals(((TextView) main.findViewById(R.id.messageText)).getText()));
        assertTrue(serverSubscriptions().stream().anyMatch(sub -> "J. de Vries".equals(sub.get("name").getAsString())));
        main.onBackPressed();
        RecyclerView list = waitForList();
        // Three rows now: the two from setUp plus the added one.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // row throws if the new subscription is missing from the list.
        row("J. de Vries");
    }

    @Test
    public void anEmptyQueryOrNoTimetableOfTheTypeOnlySaysSo() throws Exception {
        TextView message = search("Klas", " ");
        // A query of a single space counts as empty and is refused before any search.
        assertEquals("Vul een zoekterm in", message.getText().toString());
        // ICT1A is a class, not a teacher.
        findText(main.findViewById(R.id.typeGroup), "Docent").performClick();
        ((EditText) main.findViewById(R.id.queryInput)).setText("ICT1A");
        main.findViewById(R.id.findButton).performClick();
        // With no match, the message says so and the result list stays empty.
        waitFor(() -> "Geen roosters gevonden".contentEquals(message.getText()));
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.resultsList)).getChildCount());
    }
}
