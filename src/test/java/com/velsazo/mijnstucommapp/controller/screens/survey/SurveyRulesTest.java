/*
 * Checks survey rules against a local test server on port 8089, which is started before each test
 * and stopped after it. The first test seeds local storage before opening the survey list, then
 * uses open to load questions for a survey the server no longer has and, after storing a refused
 * id token, for one whose load fails otherwise. The second test checks that an overview whose
 * reload overlaps its own load delivers one list to its observer. open creates a SurveyViewModel,
 * keeps its question LiveData observed, starts loading and waits for the request to settle.
 */
package com.velsazo.mijnstucommapp.controller.screens.survey;

import static com.velsazo.mijnstucommapp.ScreenTestSupport.findText;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.logInAsStudent;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitFor;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitIdle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.velsazo.mijnstucommapp.controller.screens.main_activity.MainActivity;
import com.velsazo.mijnstucommapp.controller.screens.survey.overview.SurveyOverviewViewModel;
import com.velsazo.mijnstucommapp.controller.screens.survey.questions.SurveyViewModel;
import com.velsazo.mijnstucommapp.models.storage.FileLocalStorage;
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage;
import com.velsazo.mijnstucommapp.models.survey.Survey;
import com.velsazo.mijnstucommapp.models.survey.SurveyState;
import com.velsazo.rocwestbrabant.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.dialog.ModalDialogBuilder;
import app.survey.SurveyManager;
import backend.Server;

/**
 * The survey list leaves out completed surveys and a reload takes the place of a load still under
 * way; questions that cannot be loaded complete a survey the server no longer has (404) and
 * otherwise offer to try again.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyRulesTest {
    private Server server;

    @Before
    public void startServer() {
        server = Server.start(8089);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * A no-op observer keeps the question LiveData active, and the idle wait lets the request
     * finish before callers read the view model's state.
     */
    private static SurveyViewModel open(String surveyId) throws InterruptedException {
        SurveyViewModel viewModel = new SurveyViewModel();
        viewModel.getQuestionText().observeForever(question -> { });
        viewModel.openSurvey(surveyId);
        waitIdle(20);
        return viewModel;
    }

    @Test
    public void overviewLeavesOutCompletedSurveysAndQuestionsThatCannotBeLoaded() throws Exception {
        MainActivity main = logInAsStudent();
        // Answered on this device before: stored as completed, while the server still lists it.
        List<Survey> stored = new ArrayList<>();
        // s2 is stored as completed while the server still lists it, so the list must leave it
        // out.
        stored.add(new Survey("s2", null, null, true, "Stage-enquête", null, null, null, SurveyState.COMPLETED));
        // Of these two and the surveys the server lists, only one row, Hoe gaat het?, must show.
        stored.add(new Survey("s0", "2020-01-01T10:00:00", "2020-02-01T10:00:00", false, "Oud", null, null, null, SurveyState.OPEN));
        FileLocalStorage.getInstance().replaceSurveys(stored);
        main.findViewById(R.id.More).performClick();
        waitIdle(10);
        ((View) findText(main.findViewById(R.id.navigationList), "Enquêtes").getParent()).performClick();
        waitFor(() -> main.findViewById(R.id.surveyList) != null);
        RecyclerView list = main.findViewById(R.id.surveyList);
        waitFor(() -> list.getChildCount() > 0);
        waitIdle(5);
        assertEquals(1, list.getChildCount());
        assertNotNull(findText(list, "Hoe gaat het?"));

        // A stored survey that the server no longer has (404) is completed without a dialog.
        FileLocalStorage.getInstance().replaceSurveys(stored);
        SurveyViewModel gone = open("s0");
        // The server has no s0, so it is marked completed locally, no dialog bundle is posted and
        // the view model finishes.
        assertEquals(SurveyState.COMPLETED, SurveyManager.findSurvey("s0").get().getState());
        assertNull(gone.navigationBundle.getValue());
        assertTrue(gone.isFinished());

        // Other errors, here an id token the server refuses, offer to try again.
        SharedPreferencesLocalStorage.getInstance().storeIdToken("expired");
        SurveyViewModel refused = open("s1");
        Bundle dialog = refused.navigationBundle.getValue();
        assertEquals(R.id.ModalDialog, dialog.getInt("navigation_screen"));
        // The dialog bundle carries a ModalDialogBuilder under modal_dialog, whose title and
        // try-again button are checked.
        ModalDialogBuilder builder = (ModalDialogBuilder) dialog.getSerializable("modal_dialog");
        assertEquals("Geen vragen gevonden", builder.getTitle());
        assertEquals(R.string.dialog_feedback_try_again, builder.getPositiveButton());
        assertTrue(refused.isFinished());
    }

    @Test
    public void aReloadTakesThePlaceOfTheLoadStillUnderway() throws Exception {
        logInAsStudent();
        waitIdle(20);
        SurveyOverviewViewModel overview = new SurveyOverviewViewModel();
        // The reload is called while the overview's own load may still be under way, before
        // anything observes it.
        overview.reload();
        List<List<Survey>> shown = new ArrayList<>();
        overview.getSurveys().observeForever(shown::add);
        waitFor(() -> !shown.isEmpty());
        // Extra idle time gives a superseded load the chance to deliver, so a second list would
        // show in the count.
        waitIdle(20);
        assertEquals(1, shown.size());
    }
}
