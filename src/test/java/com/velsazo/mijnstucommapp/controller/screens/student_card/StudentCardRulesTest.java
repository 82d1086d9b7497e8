/*
 * Checks the student card's rules under Robolectric without a server. Each test first writes a
 * person_identification config through storeConfig and then builds ConfigProviderStudentCard or
 * StudentCardViewModel, since the results follow that stored config. program turns a JSON snippet
 * into a StudentCardStudyProgram with Gson, so each case sets only the fields it needs. The cases
 * cover the tab list, the internship tab's empty state, the disclaimer choice and a programme's
 * detail rows.
 */
package com.velsazo.mijnstucommapp.controller.screens.student_card;

import static com.velsazo.mijnstucommapp.CoreStartTest.storeConfig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;

import com.google.gson.Gson;
import com.velsazo.mijnstucommapp.config.ConfigProviderStudentCard;
import com.velsazo.mijnstucommapp.models.user.StudentCardStudyProgram;
import com.velsazo.rocwestbrabant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.base.DetailItem;

/**
 * The student card's tabs from the config, the disclaimer chosen by a programme's subscription
 * and exam type, and the rows of a programme.
 */
@RunWith(RobolectricTestRunner.class)
public class StudentCardRulesTest {

    /**
     * Wraps the given fragment in a full person_identification entry and stores it. An empty
     * string gives an empty settings object, so each flag takes whatever the provider does when it
     * is absent.
     */
    private static void personIdentification(String settings) {
        storeConfig("{\"person_identification\": {\"name\": \"person_identification\", \"settings\": {" + settings + "}}}");
    }

    /**
     * Fields missing from the JSON stay at Gson's defaults, null for objects, which lets the
     * disclaimer and validity cases leave them out.
     */
    private static StudentCardStudyProgram program(String json) {
        return new Gson().fromJson(json, StudentCardStudyProgram.class);
    }

    @Test
    public void tabsAreTheConfiguredOnesWithTheLibraryCardOnlyWhenSwitchedOn() {
        // With no flags set, the card, info and internship tabs show in that order and the library
        // card does not.
        personIdentification("");
        assertEquals(Arrays.asList(StudentCardPageType.STUDENT_CARD, StudentCardPageType.STUDENT_INFO, StudentCardPageType.STUDENT_INTERNSHIP),
                new ConfigProviderStudentCard().getStudentCardTabsThatNeedToBeShown());
        // Switching info off drops only that tab, and switching the library card on appends it
        // last.
        personIdentification("\"student_info\": false, \"student_library_card\": true");
        assertEquals(Arrays.asList(StudentCardPageType.STUDENT_CARD, StudentCardPageType.STUDENT_INTERNSHIP, StudentCardPageType.STUDENT_LIBRARY_CARD),
                new ConfigProviderStudentCard().getStudentCardTabsThatNeedToBeShown());
        // Even with its own flag false, the student card tab stays as the only tab when the other
        // two are off too.
        personIdentification("\"student_card\": false, \"student_info\": false, \"student_internship\": false");
        assertEquals(Arrays.asList(StudentCardPageType.STUDENT_CARD), new ConfigProviderStudentCard().getStudentCardTabsThatNeedToBeShown());
    }

    @Test
    public void theInternshipTabIsEmptyUntilTheCardsArrive() {
        personIdentification("");
        StudentCardViewModel viewModel = new StudentCardViewModel();
        // A no-op observer keeps this derived LiveData active so that getValue follows tabIndex.
        LiveData<Boolean> tabEmpty = viewModel.getTabVisibility();
        tabEmpty.observeForever(value -> { });
        // Selects the internship tab by its position in the configured list. No cards have been
        // loaded, so visibility reads true, meaning empty.
        viewModel.tabIndex.setValue(new ConfigProviderStudentCard().getIndexOfTabType(StudentCardPageType.STUDENT_INTERNSHIP));
        assertTrue(tabEmpty.getValue());
    }

    @Test
    public void withoutAServerDisclaimerTheProgrammeTypesPickTheUrl() {
        personIdentification("");
        StudentCardViewModel viewModel = new StudentCardViewModel();
        // A null programme and one with subscription S and exam B both give disclaimer 1, while
        // subscription U gives disclaimer 3.
        assertEquals(R.string.student_card_disclaimer_1, viewModel.getDisclaimerText(null));
        assertEquals(R.string.student_card_disclaimer_1, viewModel.getDisclaimerText(program("{\"subscription_type\": \"S\", \"exam_type\": \"B\"}")));
        assertEquals(R.string.student_card_disclaimer_3, viewModel.getDisclaimerText(program("{\"subscription_type\": \"U\"}")));
        // With no disclaimer from the server, subscription S with exam Q posts a navigation to the
        // web view carrying the exam terms URL.
        viewModel.openDisclaimer(program("{\"subscription_type\": \"S\", \"exam_type\": \"Q\"}"));
        assertEquals(R.id.WebView, viewModel.navigationBundle.getValue().getInt("navigation_screen"));
        assertEquals("https://www.school.example/voorwaarden/examen", viewModel.navigationBundle.getValue().getString("webViewUrl"));
    }

    @Test
    public void aProgrammeWithoutValidityDatesHasNoValidityRow() {
        personIdentification("");
        StudentCardViewModel viewModel = new StudentCardViewModel();
        // Only valid_from is given. The programme row must still appear, but the validity row must
        // be left out.
        LiveData<List<DetailItem>> rows = viewModel.getProgrammeDetailsLive(program("{\"name\": \"ICT\", \"valid_from\": \"2025-08-25\"}"));
        rows.observeForever(value -> { });
        // Posting null cards is what makes the rows LiveData compute its list.
        viewModel.cardsLiveData.setValue(null);
        List<Integer> titles = new ArrayList<>();
        for (DetailItem row : rows.getValue()) titles.add(row.getTitleResId());
        assertTrue(titles.contains(R.string.detail_student_card_study_programme));
        assertFalse(titles.contains(R.string.detail_student_card_valid));
    }
}
