package com.velsazo.mijnstucommapp;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.velsazo.mijnstucommapp.controller.screens.login.LoginActivity;
import com.velsazo.mijnstucommapp.controller.screens.main_activity.MainActivity;
import com.velsazo.mijnstucommapp.controller.screens.walkthrough.WalkThroughActivity;
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage;
import com.velsazo.rocwestbrabant.R;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Waiting on the main looper while the replacement server answers, and the student's login through the form.
 */
public final class ScreenTestSupport {
    private ScreenTestSupport() {
    }

    public static void waitIdle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Fails when the condition is not met within about ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean met = false;
        for (int i = 0; i < 200 && !(met = condition.getAsBoolean()); i++) {
            waitIdle(1);
        }
        assertTrue(met);
    }

    /** The intent of the activity that the given one starts. */
    public static Intent waitForNextActivity(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The first view under root that shows the text, or null. */
    public static View findText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The dialog showing over the main screen's screens, or null; fails when more than one shows. */
    public static AlertDialog shownDialog(MainActivity main) {
        AlertDialog shown = null;
        for (Fragment f : main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                assertNull("two dialogs at once", shown);
                shown = (AlertDialog) ((DialogFragment) f).getDialog();
            }
        }
        return shown;
    }

    /**
     * Closes the main screen's start-up dialogs one by one as a user does: "Later" where a dialog offers it, else its
     * positive button, else its only one (a required survey's, which opens the survey). Answers their title and text
     * (a line apart) in order.
     */
    public static List<String> closeStartUpDialogs(MainActivity main) throws InterruptedException {
        List<String> titles = new ArrayList<>();
        // They follow the user info (which registers the device) and, on a first run, the feature highlights.
        SharedPreferencesLocalStorage storage = SharedPreferencesLocalStorage.getInstance();
        waitFor(() -> storage.userHasDeviceId() && !storage.isFirstRun() && shownDialog(main) != null);
        for (AlertDialog dialog = shownDialog(main); dialog != null; waitIdle(60), dialog = shownDialog(main)) {
            titles.add(((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText() + "\n" + ((TextView) dialog.findViewById(android.R.id.message)).getText());
            for (int button : new int[]{AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                if (dialog.getButton(button).getVisibility() == View.VISIBLE) {
                    dialog.getButton(button).performClick();
                    break;
                }
            }
        }
        return titles;
    }

    /** Logs in as student/student through the login form, skips the first login's walkthrough and opens the main screen with the intent it started. */
    public static MainActivity logInAsStudent() throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitIdle(10);
        ((EditText) login.findViewById(R.id.usernameEdit)).setText("student");
        ((EditText) login.findViewById(R.id.passwordEdit)).setText("student");
        login.findViewById(R.id.loginButton).performClick();
        return Robolectric.buildActivity(MainActivity.class, skipWalkthrough(waitForNextActivity(login))).setup().get();
    }

    /** The intent that follows the walkthrough, when the given one opens it and skip is pressed; else the given one. */
    public static Intent skipWalkthrough(Intent intent) throws InterruptedException {
        if (!WalkThroughActivity.class.getName().equals(intent.getComponent().getClassName())) return intent;
        WalkThroughActivity walkthrough = Robolectric.buildActivity(WalkThroughActivity.class, intent).setup().get();
        findText(walkthrough.getWindow().getDecorView(), "Overslaan").performClick();
        return waitForNextActivity(walkthrough);
    }
}
