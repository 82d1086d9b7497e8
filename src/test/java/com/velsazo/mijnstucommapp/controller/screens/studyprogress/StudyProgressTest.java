/*
 * Drives the study progress screens against a local test server on port 8089, which is started
 * before each test and stopped after it. The first test opens the overview from More and checks
 * the first programme card and the disclaimer. It uses the title picker to bring the second card
 * into view, then opens the first card's detail and switches program with a dialog. The second
 * test works on the detail view model directly to check that, when loads overlap, the result of
 * the last request is the one that remains. text and currentDestination are small lookups shared
 * by the assertions.
 */
package com.velsazo.mijnstucommapp.controller.screens.studyprogress;

import static com.velsazo.mijnstucommapp.ScreenTestSupport.findText;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.logInAsStudent;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitFor;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitIdle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.velsazo.mijnstucommapp.controller.screens.main_activity.MainActivity;
import com.velsazo.mijnstucommapp.controller.screens.studyprogress.detail.StudyProgressDetailViewModel;
import com.velsazo.mijnstucommapp.models.studyprogress.StudyProgress;
import com.velsazo.rocwestbrabant.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import backend.Server;

/**
 * Study progress as the data set's student reaches it: More, the programme cards, then a programme's courses.
 */
@RunWith(RobolectricTestRunner.class)
public class StudyProgressTest {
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
     * Casts the found view to TextView, so an id that is missing or not a text view throws and
     * fails the test.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads the destination from the nav host so that assertions can compare it with graph ids.
     */
    private static int currentDestination(MainActivity main) {
        return Navigation.findNavController(main, R.id.nav_host_fragment).getCurrentDestination().getId();
    }

    @Test
    public void overviewPicksAProgrammeAndItsDetailSwitchesPrograms() throws InterruptedException {
        MainActivity main = logInAsStudent();
        waitIdle(20);
        main.findViewById(R.id.More).performClick();
        waitIdle(10);
        ((View) findText(main.findViewById(R.id.navigationList), "Studievoortgang").getParent()).performClick();
        waitFor(() -> main.findViewById(R.id.rvStudyProgressOverview) != null);
        RecyclerView cards = main.findViewById(R.id.rvStudyProgressOverview);
        waitFor(() -> cards.getChildCount() > 0);
        assertEquals(R.id.StudyProgress, currentDestination(main));
        View card = cards.getChildAt(0);
        assertEquals("Software Developer", text(card, R.id.titleText));
        // 42 of 60 points is 42 / 60 = 0.7, shown as 70%.
        assertEquals("42 / 60", text(card, R.id.pointsText));
        assertEquals("70%", text(card, R.id.percentageText));
        // The placeholder stays hidden once there are cards to show.
        assertEquals(View.GONE, main.findViewById(R.id.placeholderText).getVisibility());
        // The disclaimer is a request of its own, which may answer after the cards.
        waitFor(() -> "De voortgang wordt elke nacht bijgewerkt.".equals(text(main.findViewById(R.id.srlStudyProgressOverview), R.id.disclaimerText)));
        // The picker lists both programmes; choosing one scrolls its card into view.
        card.findViewById(R.id.titleText).performClick();
        waitIdle(5);
        Dialog picker = ShadowDialog.getLatestDialog();
        findText(picker.getWindow().getDecorView(), "Allround Medewerker IT").performClick();
        waitIdle(10);
        assertFalse(picker.isShowing());
        // Picking the second programme scrolls the list so that position 1 is the last visible
        // item.
        assertEquals(1, ((LinearLayoutManager) cards.getLayoutManager()).findLastVisibleItemPosition());
        // Scrolls back so that the first card, and its detail button, is laid out before the
        // click.
        cards.scrollToPosition(0);
        waitIdle(5);
        cards.getChildAt(0).findViewById(R.id.detailButton).performClick();
        waitIdle(5);
        assertEquals(R.id.StudyProgressDetail, currentDestination(main));
        waitFor(() -> main.findViewById(R.id.recyclerCourses) != null);
        RecyclerView courses = main.findViewById(R.id.recyclerCourses);
        TextView program = main.findViewById(R.id.programText);
        // The detail loads asynchronously, so the test waits until both course rows and the first
        // program name, Generiek, are on screen.
        waitFor(() -> courses.getChildCount() == 2 && "Generiek".contentEquals(program.getText()));
        // The switcher shows the second program's courses; the percentage course shows its tests' progress.
        program.performClick();
        waitIdle(5);
        Dialog switcher = ShadowDialog.getLatestDialog();
        ((View) findText(switcher.getWindow().getDecorView(), "Beroepsgericht").getParent()).performClick();
        waitIdle(10);
        assertFalse(switcher.isShowing());
        assertEquals("Beroepsgericht", program.getText().toString());
        // The second course row now belongs to Beroepsgericht and must be Stage.
        View stage = courses.getChildAt(1);
        assertEquals("Stage", text(stage, R.id.nameText));
        // A course with tests starts collapsed; a tap swaps the collapsed label for the result label.
        assertEquals(View.GONE, stage.findViewById(R.id.expandedLabel).getVisibility());
        stage.findViewById(R.id.headerRow).performClick();
        waitIdle(5);
        assertEquals(View.VISIBLE, stage.findViewById(R.id.expandedLabel).getVisibility());
        assertEquals(View.GONE, stage.findViewById(R.id.collapsedLabel).getVisibility());
        LinearLayout tests = stage.findViewById(R.id.contentContainer);
        assertEquals(View.VISIBLE, tests.getVisibility());
        // Expanding shows the course's two test rows, and the second reports 75%.
        assertEquals(2, tests.getChildCount());
        assertEquals("75%", text(tests.getChildAt(1), R.id.resultText));
    }

    @Test
    public void aProgrammeDetailShowsItsLatestLoadOnly() throws InterruptedException {
        logInAsStudent();
        StudyProgressDetailViewModel detail = new StudyProgressDetailViewModel();
        // A no-op observer keeps the wrapper LiveData active so that getValue reflects each load.
        detail.getStudyProgramWrapper().observeForever(wrapper -> { });
        StudyProgress developer = new Gson().fromJson("{\"exam_program\": \"25604-2025\"}", StudyProgress.class);
        StudyProgress allround = new Gson().fromJson("{\"exam_program\": \"25101-2023\"}", StudyProgress.class);
        // A first load of the allround program, waited out, leaves it in the cache for the
        // overlapping loads below.
        detail.setStudyProgress(allround);
        waitFor(() -> detail.getStudyProgramWrapper().getValue() != null);
        // The developer's program comes from the server; the allround one, loaded after it, from the cache, so it answers first.
        detail.setStudyProgress(developer);
        // Requested last, so its one-component program must be what remains, even though the
        // developer load requested before it answers later.
        detail.setStudyProgress(allround);
        // A fixed idle lets the slower server answer arrive, so that a late overwrite would show
        // up in the assertion.
        waitIdle(40);
        assertEquals(1, detail.getStudyProgramWrapper().getValue().getComponents().size());
    }
}
