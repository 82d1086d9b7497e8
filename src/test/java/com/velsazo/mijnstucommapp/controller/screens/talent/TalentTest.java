/*
 * Tests the Talent feature with one end-to-end walk under Robolectric against the local backend on
 * port 8089, and with three direct checks of view models that need no screen. The walk logs in and
 * opens the start screen from the More menu. It steps through the wizard activity built from the
 * intent the start button launches, fakes a GPS fix for the location step and sends the profile.
 * It then checks the matches, a vacancy's detail, a contact request and deleting the profile. The
 * helpers wrap every click with looper idling because the screens load and navigate
 * asynchronously. The stored flag for a sent profile is checked after sending and again after
 * deleting.
 */
package com.velsazo.mijnstucommapp.controller.screens.talent;

import static com.velsazo.mijnstucommapp.ScreenTestSupport.findText;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.logInAsStudent;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitFor;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitForNextActivity;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitIdle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LiveData;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.velsazo.mijnstucommapp.controller.screens.main_activity.MainActivity;
import com.velsazo.mijnstucommapp.controller.screens.talent.start.TalentStartViewModel;
import com.velsazo.mijnstucommapp.controller.screens.talent.wizard.TalentWizardActivity;
import com.velsazo.mijnstucommapp.controller.screens.talent.wizard.steptypes.interests.TalentWizardStepInterestsViewModel;
import com.velsazo.mijnstucommapp.controller.screens.talent.wizard.steptypes.location.TalentWizardStepLocationViewModel;
import com.velsazo.mijnstucommapp.models.talent.Answer;
import com.velsazo.mijnstucommapp.models.talent.Step;
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage;
import com.velsazo.rocwestbrabant.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Server;

/**
 * Talent (job matching) of a logged-in student, opened from the More menu.
 */
@RunWith(RobolectricTestRunner.class)
public class TalentTest {
    /**
     * Backend restarted for each test so every test starts from the same data.
     */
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
        // Id of the main navigation graph's current destination, used to tell which Talent screen
        // is shown.
        return Navigation.findNavController(main, R.id.nav_host_fragment).getCurrentDestination().getId();
    }

    /** Opens More from the bottom bar and taps its "Vacatures" item. */
    private static void openTalentFromMore(MainActivity main) throws InterruptedException {
        // More is a bottom bar item; its list has to be rendered before tapVacatures looks up the
        // label in it.
        main.findViewById(R.id.More).performClick();
        waitIdle(10);
        tapVacatures(main);
    }

    private static void tapVacatures(MainActivity main) throws InterruptedException {
        ((View) findText(main.findViewById(R.id.navigationList), "Vacatures").getParent()).performClick();
        waitIdle(10);
    }

    /** Taps the row of the wizard's list (answers or radius) that shows the given text. */
    private static void tapRow(TalentWizardActivity wizard, int listId, String text) throws InterruptedException {
        waitIdle(5);
        // The idle before the lookup lets the list bind its rows, since the previous step may just
        // have navigated.
        tap(findText(wizard.findViewById(listId), text));
    }

    /** Clicks, then lets the 100 ms that the wizard waits before asking for the next step pass. */
    private static void tap(View view) throws InterruptedException {
        view.performClick();
        // Advances the paused main looper's clock by 100 ms so that the delayed step request
        // becomes due and runs; plain idling only runs tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitIdle(5);
    }

    private static int stepId(NavController steps) {
        // Each wizard destination gets its Step as a serializable argument under CURRENT_STEP; the
        // step id shows the move to a step that may reuse the same destination, where the
        // destination id alone would not change.
        return ((Step) steps.getCurrentBackStackEntry().getArguments().getSerializable("CURRENT_STEP")).getCurrentStepId();
    }

    @Test
    public void theWizardSendsTheProfileAndItsMatchesOfferContactUntilItIsDeleted() throws InterruptedException {
        MainActivity main = logInAsStudent();
        // Lets the dashboard's startup work settle before More is opened.
        waitIdle(20);
        openTalentFromMore(main);
        main.findViewById(R.id.startButton).performClick();
        // The start button launches the wizard as a separate activity, which is built here from
        // the intent it started.
        TalentWizardActivity wizard = Robolectric.buildActivity(TalentWizardActivity.class, waitForNextActivity(main)).setup().get();
        NavController steps = Navigation.findNavController(wizard, R.id.nav_host_fragment);
        waitFor(() -> steps.getCurrentDestination().getId() == R.id.TalentStepSingleChoice);
        // A single-choice answer moves on by itself once the delay that tap lets pass has run; no
        // Next is pressed.
        tapRow(wizard, R.id.answersList, "MBO niveau 4");
        waitFor(() -> steps.getCurrentDestination().getId() == R.id.TalentStepMultipleChoice);
        tapRow(wizard, R.id.answersList, "Techniek");
        // Multiple choice needs Next to confirm the selection.
        tap(wizard.findViewById(R.id.nextButton));
        // Step 3 is awaited by id because its destination type can match the one just left.
        waitFor(() -> stepId(steps) == 3);
        tapRow(wizard, R.id.answersList, "Stage");
        tap(wizard.findViewById(R.id.nextButton));
        // Places refuses without a key, so the place is the device's current location.
        waitFor(() -> steps.getCurrentDestination().getId() == R.id.TalentStepLocation);
        // The fine location permission is granted and the GPS provider enabled, so the
        // current-location button can get a fix at all.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) wizard.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.57);
        here.setLongitude(4.64);
        // The fix is fed through the shadow location manager before the button is tapped, so a
        // location is there when the step asks for it.
        shadowOf(locations).simulateLocation(here);
        tap(wizard.findViewById(R.id.currentLocationButton));
        // The radius is picked after the place; submitting then leads on to the preferences step.
        tapRow(wizard, R.id.radiusList, "25 km");
        tap(wizard.findViewById(R.id.submitButton));
        waitFor(() -> steps.getCurrentDestination().getId() == R.id.TalentStepPreferences);
        tap(wizard.findViewById(R.id.sendButton));
        // Sending ends the wizard activity, and the stored flag then records the profile as sent.
        waitFor(wizard::isFinishing);
        assertTrue(SharedPreferencesLocalStorage.getInstance().isTalentProfileSendToApi());
        // Back to More and into Vacatures again: the start screen moves on to the overview once the profile was sent.
        main.onBackPressed();
        waitIdle(10);
        tapVacatures(main);
        // Reaching Talent rather than TalentStart shows that the start screen saw the sent
        // profile.
        waitFor(() -> currentDestination(main) == R.id.Talent);
        RecyclerView matches = main.findViewById(R.id.matchesRecyclerView);
        // The sent answers (103 of the single choice, 203, 302) share two ids with each of two vacancies: equal, in the data's order.
        waitFor(() -> matches.getAdapter().getItemCount() == 2);
        // The adapter count can change before rows are laid out, so the looper idles before
        // position 0 is read.
        waitIdle(5);
        View first = matches.getLayoutManager().findViewByPosition(0);
        assertEquals("Junior developer (stage)", ((TextView) first.findViewById(R.id.titleText)).getText().toString());
        first.performClick();
        waitFor(() -> currentDestination(main) == R.id.TalentDetail);
        waitIdle(5);
        // The detail shows the vacancy's place with its label in front.
        assertEquals("Locatie: Breda", ((TextView) main.findViewById(R.id.locationText)).getText().toString());
        // That vacancy offers direct contact: it sends a contact request.
        main.onBackPressed();
        waitFor(() -> currentDestination(main) == R.id.Talent);
        waitIdle(10);
        // The list is looked up again after the back navigation instead of reusing the earlier
        // reference, and the row is found by its title rather than by position.
        RecyclerView overview = main.findViewById(R.id.matchesRecyclerView);
        waitFor(() -> findText(overview, "Junior developer (stage)") != null);
        overview.findContainingItemView(findText(overview, "Junior developer (stage)")).performClick();
        waitFor(() -> currentDestination(main) == R.id.TalentDetail);
        waitIdle(5);
        main.findViewById(R.id.contactMeButton).performClick();
        waitFor(() -> currentDestination(main) == R.id.TalentContactMe);
        waitIdle(5);
        // The contact form is the primary navigation fragment inside the nav host; its root view
        // is taken so its fields can be reached by position and by text.
        View form = main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getPrimaryNavigationFragment().requireView();
        // E-mail is the first contact type; the address goes into the form's field.
        ((EditText) ((ViewGroup) form).getChildAt(2)).setText("student@example.nl");
        findText(form, "Verstuur").performClick();
        // The confirmation text appears once the request was sent.
        waitFor(() -> findText(form, "Je verzoek is verstuurd.") != null);
        // Back on the overview, deleting the profile forgets it and goes back to the start.
        main.onBackPressed();
        // Two steps back: from the form to the detail, then from the detail to the overview.
        main.onBackPressed();
        // The delete button is awaited as well, since the destination can be current before the
        // overview's view shows the button.
        waitFor(() -> currentDestination(main) == R.id.Talent && main.findViewById(R.id.deleteButton) != null);
        main.findViewById(R.id.deleteButton).performClick();
        waitIdle(5);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> currentDestination(main) == R.id.TalentStart);
        // Deleting clears the stored sent flag again.
        assertFalse(SharedPreferencesLocalStorage.getInstance().isTalentProfileSendToApi());
        waitIdle(5);
        // The start screen offers a new start after the delete.
        assertEquals(View.VISIBLE, main.findViewById(R.id.startButton).getVisibility());
    }

    @Test
    public void offlineTheStartScreenSaysThereIsNoInternetAndOffersNoStart() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network's capabilities makes the device look offline to code that
        // reads them.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), null);
        TalentStartViewModel viewModel = new TalentStartViewModel();
        LiveData<Integer> message = viewModel.getErrorMessageId();
        LiveData<Boolean> canStart = viewModel.getCanStart();
        // Empty observers activate the LiveData; values derived from other sources may only be
        // computed while observed, so both are observed before they are read.
        message.observeForever(value -> { });
        canStart.observeForever(value -> { });
        // Offline, the error message id is the no-internet text and starting is not allowed.
        assertEquals(R.string.no_internet_available, (int) message.getValue());
        assertFalse(canStart.getValue());
    }

    /** Through the step's view model: no step of the wizard routes to the interests step. */
    @Test
    public void theInterestsStepListsTheAnswersThatMatchTheSearch() {
        TalentWizardStepInterestsViewModel interests = new TalentWizardStepInterestsViewModel();
        interests.setCurrentStep(new Step("checkbox", 4, "interests", new ArrayList<>(Arrays.asList(new Answer("Biotechnologie"), new Answer("Zorg"), new Answer("Techniek")))));
        LiveData<List<Answer>> available = interests.getAvailableAnswers();
        available.observeForever(list -> { });
        // Matching ignores case and also hits inside a word: "tech" matches Biotechnologie and
        // Techniek but not Zorg, and the step's answer order is kept.
        interests.setSearchQuery("tech");
        assertEquals(Arrays.asList(new Answer("Biotechnologie"), new Answer("Techniek")), available.getValue());
    }

    /** Through the step's view model: no view of the location step calls onLocationCleared. */
    @Test
    public void clearingTheChosenLocationClearsTheSearchAndLooksNoLocationUp() {
        TalentWizardStepLocationViewModel location = new TalentWizardStepLocationViewModel();
        List<String> events = new ArrayList<>();
        location.clearSearchEvent.observeForever(o -> events.add("clear search"));
        location.currentLocationEvent.observeForever(o -> events.add("current location"));
        // Drops anything the observers got when they subscribed, so only the reaction to
        // onLocationCleared is counted.
        events.clear();
        location.onLocationCleared();
        // Only the clear-search event fires; no current-location lookup is asked for.
        assertEquals(List.of("clear search"), events);
    }
}
