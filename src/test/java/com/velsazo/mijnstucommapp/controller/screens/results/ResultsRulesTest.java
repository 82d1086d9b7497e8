/*
 * Tests the results overview view model directly, with no screen. Before each test, it starts the
 * local server, logs in, creates the view model, and observes its grouped results so they load,
 * waiting until five results have arrived. search() feeds a query and reads the flattened names
 * back. The other tests call the formatting and colour rules with a stored config, and check that
 * clearing the view model's store removes its observers.
 */
package com.velsazo.mijnstucommapp.controller.screens.results;

import static com.velsazo.mijnstucommapp.ScreenTestSupport.logInAsStudent;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitFor;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitIdle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.Color;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import com.velsazo.mijnstucommapp.CoreStartTest;
import com.velsazo.mijnstucommapp.config.ConfigProviderResults;
import com.velsazo.mijnstucommapp.controller.screens.results.overview.ResultsOverviewViewModel;
import com.velsazo.mijnstucommapp.models.results.Result;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.Server;

/**
 * The results search, which matches a result's name, code, grade or type, how a grade is shown, and that a cleared
 * overview lets go of its results.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultsRulesTest {
    private Server server;
    private ResultsOverviewViewModel viewModel;
    /**
     * Results grouped by month; the view model's search changes what this LiveData holds.
     */
    private LiveData<Map<DateTime, List<Result>>> grouped;

    @Before
    public void logIn() throws InterruptedException {
        server = Server.start(8089);
        logInAsStudent();
        viewModel = new ResultsOverviewViewModel();
        grouped = viewModel.getGroupedResults();
        // An observer keeps the LiveData active; without one, its value might never be computed
        // and names() would stay empty.
        grouped.observeForever(value -> { });
        // Five is the whole data set, so any later count below five comes from the search.
        waitFor(() -> names().size() == 5);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Flattens the month groups in the map's iteration order. The three-name expectation in
        // the search test depends on that order.
        if (grouped.getValue() != null) for (List<Result> month : grouped.getValue().values()) for (Result r : month) names.add(r.getLongName());
        return names;
    }

    private List<String> search(String text) throws InterruptedException {
        viewModel.search(text);
        // The filter result is posted asynchronously, so the looper is idled once before reading.
        waitIdle(1);
        return names();
    }

    @Test
    public void searchMatchesNameCodeGradeOrTypeIgnoringCase() throws InterruptedException {
        // Each query hits one field: "LEZEN" matches a name case-insensitively, "wis-t" a code,
        // "8.2" a grade and "Exam" a type shared by three results. An empty query restores all
        // five.
        assertEquals(Arrays.asList("Nederlands lezen"), search("LEZEN"));
        assertEquals(Arrays.asList("Wiskunde toets 1"), search("wis-t"));
        assertEquals(Arrays.asList("Programmeren opdracht 2"), search("8.2"));
        assertEquals(Arrays.asList("Wiskunde toets 1", "Engels spreken", "Stage verslag"), search("Exam"));
        assertEquals(5, search("").size());
    }

    @Test
    public void gradesAreRoundedToTheConfiguredDecimalsAndColouredByThePassMark() {
        // Config with two decimals, a pass mark of 6 and pure green and red, so the colours
        // compare equal to Color.GREEN and Color.RED.
        CoreStartTest.storeConfig("{\"results\": {\"name\": \"results\", \"settings\": {\"number_of_decimals\": 2, \"pass_mark\": 6,"
                + " \"sufficient_color\": \"#00FF00\", \"insufficient_color\": \"#FF0000\"}}}");
        ConfigProviderResults config = new ConfigProviderResults();
        // A comma is read as the decimal separator, and 7.456 is rounded to two decimals, giving
        // 7.46.
        assertEquals("7.46", viewModel.formatResult("7,456", config));
        // Trailing zeros are dropped: 6.00 is shown as 6. Non-numeric, empty and null marks come
        // back unchanged.
        assertEquals("6", viewModel.formatResult("6.00", config));
        assertEquals("V", viewModel.formatResult("V", config));
        assertEquals("", viewModel.formatResult("", config));
        assertNull(viewModel.formatResult(null, config));
        // 5.99 is below the pass mark of 6 and gets the insufficient colour. "V" counts as
        // sufficient, and null gets 0, meaning no colour.
        assertEquals(Color.RED, viewModel.getMarkColor("5.99", config));
        assertEquals(Color.GREEN, viewModel.getMarkColor("6", config));
        assertEquals(Color.GREEN, viewModel.getMarkColor("V", config));
        assertEquals(0, viewModel.getMarkColor(null, config));
    }

    @Test
    public void aClearedOverviewNoLongerObservesItsResults() {
        ViewModelStore store = new ViewModelStore();
        // Created through a provider so the store owns it; clearing the store then runs the view
        // model's onCleared.
        ResultsOverviewViewModel overview = new ViewModelProvider(store, new ViewModelProvider.NewInstanceFactory()).get(ResultsOverviewViewModel.class);
        store.clear();
        assertFalse(overview.getResultsByType().hasObservers());
    }
}
