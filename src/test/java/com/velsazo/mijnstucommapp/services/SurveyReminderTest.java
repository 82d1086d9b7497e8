/*
 * Follows a survey put off with "later". After login, it closes a What's new dialog if one appears
 * and waits for the survey popup. It then presses the neutral button and checks that survey s1 is
 * SKIPPED and that one job is pending. Next, it calls SurveyRemindNotificationService.onHandleWork
 * directly, as the scheduler would, and expects s1 to be OPEN again and a survey_reminder
 * notification to be posted. Building MainActivity from that notification's intent must lead to
 * SurveyActivity. Both the java.util and the Joda default zones are set before each test and
 * restored after.
 */
package com.velsazo.mijnstucommapp.services;

import static com.velsazo.mijnstucommapp.ScreenTestSupport.logInAsStudent;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitFor;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitForNextActivity;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitIdle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velsazo.mijnstucommapp.controller.screens.main_activity.MainActivity;
import com.velsazo.mijnstucommapp.controller.screens.survey.questions.SurveyActivity;
import com.velsazo.mijnstucommapp.models.survey.SurveyState;

import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimeZone;

import app.survey.SurveyManager;
import backend.Server;

/**
 * A survey put off with "later": the main screen schedules the reminder, the reminder opens the
 * survey again and its tap leads to the survey.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyReminderTest {
    private Server server;
    /**
     * Captured when the test instance is created, before startServer changes the default.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void startServer() {
        // The school's time zone, so no time zone warning comes before the survey popup.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Amsterdam"));
        // Joda keeps its own default zone, separate from java.util.TimeZone, so both are set.
        DateTimeZone.setDefault(DateTimeZone.forID("Europe/Amsterdam"));
        server = Server.start(8089);
    }

    @After
    public void stopServer() {
        server.stop();
        TimeZone.setDefault(zone);
        // Joda's default is rebuilt from the saved java.util zone.
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(zone));
    }

    private static AlertDialog shownDialog(String text) {
        // ShadowDialog also lists dialogs that are already closed, so isShowing filters them out;
        // the first showing dialog whose message contains the text is returned, otherwise null.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && message != null && message.getText().toString().contains(text)) return (AlertDialog) dialog;
        }
        return null;
    }

    @Test
    public void laterPostsAReminderWhoseTapOpensTheSurvey() throws Exception {
        MainActivity main = logInAsStudent();
        // A one-element array lets the lambda hand the found popup out, because a lambda can't
        // assign a local variable.
        AlertDialog[] popup = new AlertDialog[1];
        waitFor(() -> {
            // A first start's What's new may come first; the user closes it.
            AlertDialog whatsNew = shownDialog("Inchecken met QR-code");
            if (whatsNew != null) whatsNew.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            return (popup[0] = shownDialog("Geef je mening over deze periode.")) != null;
        });
        // The neutral button is the "later" choice.
        popup[0].getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitIdle(5);
        assertEquals(SurveyState.SKIPPED, SurveyManager.findSurvey("s1").get().getState());
        // Putting the survey off schedules exactly one job.
        assertEquals(1, main.getSystemService(JobScheduler.class).getAllPendingJobs().size());

        // The system runs the scheduled work with the survey's id.
        SurveyRemindNotificationService service = Robolectric.setupService(SurveyRemindNotificationService.class);
        // The survey_id extra names the survey to remind about.
        service.onHandleWork(new Intent().putExtra("survey_id", "s1"));
        assertEquals(SurveyState.OPEN, SurveyManager.findSurvey("s1").get().getState());
        Notification reminder = shadowOf(main.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("survey_reminder", reminder.getChannelId());

        // Its tap opens the main screen, which opens the survey.
        MainActivity reminded = Robolectric.buildActivity(MainActivity.class, shadowOf(reminder.contentIntent).getSavedIntent()).setup().get();
        Intent next = waitForNextActivity(reminded);
        // The first activity started may be another MainActivity rather than the survey; in that
        // case one more hop is followed.
        if (!SurveyActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = waitForNextActivity(Robolectric.buildActivity(MainActivity.class, next).setup().get());
        }
        assertEquals(SurveyActivity.class.getName(), next.getComponent().getClassName());
    }
}
