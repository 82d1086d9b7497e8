/*
 * Drives the survey flow end to end under Robolectric against a local backend started on port
 * 8089. It logs in, accepts the survey popup, and answers both rating questions in a
 * SurveyActivity built from the intent the main screen launched. It then checks the thanks panel
 * and that closing finishes the activity. The server's list of open surveys is read directly over
 * HTTP after the first and after the second answer, to show when survey s1 stops being open. Setup
 * pins both the JDK and the Joda default time zone, and teardown puts back the zone the JVM had.
 */
package com.velsazo.mijnstucommapp.controller.screens.survey;

import static com.velsazo.mijnstucommapp.ScreenTestSupport.logInAsStudent;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitFor;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitForNextActivity;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitIdle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velsazo.mijnstucommapp.controller.screens.main_activity.MainActivity;
import com.velsazo.mijnstucommapp.controller.screens.survey.questions.SurveyActivity;
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage;
import com.velsazo.rocwestbrabant.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;

import backend.Server;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A survey as the data set's student meets it after logging in: the popup, the questions one by
 * one, the answers on the server and the thanks.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {
    /**
     * Backend started fresh before each test and stopped after it; its port matches the URL used
     * in openSurveys.
     */
    private Server server;

    /**
     * Captured when the test instance is built, which JUnit does before startServer runs, so this
     * is the zone the JVM had before it was replaced.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void startServer() {
        // The school's time zone, so no time zone warning comes before the survey popup.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Amsterdam"));
        // Joda keeps its own default zone, separate from java.util.TimeZone, so it is set as well;
        // code using either library then sees the same zone.
        DateTimeZone.setDefault(DateTimeZone.forID("Europe/Amsterdam"));
        server = Server.start(8089);
    }

    @After
    public void stopServer() {
        server.stop();
        // The JDK zone is restored first, and Joda's default is derived from the same saved zone,
        // so the two stay consistent for later tests.
        TimeZone.setDefault(zone);
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(zone));
    }

    /** The shown dialog whose message contains the text, or null. */
    private static AlertDialog shownDialog(String text) {
        // Robolectric records every dialog that was ever shown, including ones dismissed since,
        // hence the isShowing check; the first showing match is returned.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs without a message view give null here; they are skipped rather than matched.
            TextView message = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && message != null && message.getText().toString().contains(text)) return (AlertDialog) dialog;
        }
        return null;
    }

    private static String openSurveys() throws IOException {
        // The header value is the stored access token prefixed with "id.", read after login so
        // that the token is the student's.
        String idToken = "id." + SharedPreferencesLocalStorage.getInstance().getAccessToken();
        Request request = new Request.Builder().url("http://localhost:8089/survey/surveys").header("X-Id-Token", idToken).build();
        // try-with-resources closes the response and releases the connection; callers only search
        // the raw body for the quoted survey id.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /**
     * Sets the stars, lets the main looper settle so the screen can react to the rating, then
     * clicks Next and idles longer so the next question or the submission can run.
     */
    private static void rate(SurveyActivity survey, int stars) throws InterruptedException {
        ((RatingBar) survey.findViewById(R.id.ratingBar)).setRating(stars);
        waitIdle(2);
        survey.findViewById(R.id.nextButton).performClick();
        waitIdle(5);
    }

    @Test
    public void popupOpensTheSurveyWhoseAnswersReachTheServer() throws Exception {
        MainActivity main = logInAsStudent();
        // A one-element array lets the lambda hand the found dialog out, since a local variable
        // cannot be assigned inside it.
        AlertDialog[] popup = new AlertDialog[1];
        waitFor(() -> {
            // A first start's What's new may come first; the user closes it.
            AlertDialog whatsNew = shownDialog("Inchecken met QR-code");
            if (whatsNew != null) whatsNew.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The assignment sits inside the condition, so once the wait ends popup[0] holds the
            // showing survey dialog.
            return (popup[0] = shownDialog("Geef je mening over deze periode.")) != null;
        });
        popup[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Robolectric does not start the next activity by itself, so the intent the main screen
        // started is taken and the activity is built by hand from it.
        Intent intent = waitForNextActivity(main);
        // The intent names the survey to answer; s1 is the one the server's open list is checked
        // for below.
        assertEquals("s1", intent.getStringExtra("survey_id"));
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, intent).setup().get();
        TextView question = survey.findViewById(R.id.questionText);
        // Questions load asynchronously, so the first question's text is awaited before the
        // counter and the button are read.
        waitFor(() -> "Hoe tevreden ben je over je lessen?".contentEquals(question.getText()));
        assertEquals("Vraag 1 van 2", ((TextView) survey.findViewById(R.id.counterText)).getText().toString());
        // Next stays disabled until a rating is given.
        assertFalse(survey.findViewById(R.id.nextButton).isEnabled());
        rate(survey, 4);
        assertEquals("Hoe tevreden ben je over je rooster?", question.getText().toString());
        // On the last question the Next button carries the send label instead.
        assertEquals("Versturen", ((TextView) survey.findViewById(R.id.nextButton)).getText().toString());
        // After one answer the survey is still open on the server, so answers are not sent
        // question by question.
        assertTrue(openSurveys().contains("\"s1\""));
        rate(survey, 5);
        View thanks = survey.findViewById(R.id.feedbackPanel);
        // The second rating sends the answers; the thanks panel becomes visible once that is done.
        waitFor(() -> thanks.getVisibility() == View.VISIBLE);
        assertEquals("Bedankt!", ((TextView) survey.findViewById(R.id.feedbackTitle)).getText().toString());
        assertEquals("Je antwoorden zijn opgeslagen.", ((TextView) survey.findViewById(R.id.feedbackText)).getText().toString());
        // Once sent, the server no longer lists s1 as open.
        assertFalse(openSurveys().contains("\"s1\""));
        survey.findViewById(R.id.closeButton).performClick();
        // The close button finishes the survey activity.
        assertTrue(survey.isFinishing());
    }
}
