/*
 * Drives the app from its splash activity through login and the walkthrough to the main screen,
 * saving a PNG of each step. next takes a picture of the current activity, idles the main looper
 * until that activity starts another, and builds the started one from its intent. shot draws the
 * decor view into a bitmap. The backend port comes from the backend.port system property, with
 * 8089 when it is unset.
 */
package com.velsazo.mijnstucommapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.velsazo.mijnstucommapp.controller.screens.splash_screen.SplashScreenActivity;
import com.velsazo.rocwestbrabant.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backend.Server;

/**
 * Starts the app as Android does (the manifest's launcher activity) against the replacement server, logs in as
 * student/student and leaves a picture of each screen it reaches in target/screens/. Run by the README's start
 * command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * findViewsWithText appends its matches here, and each walkthrough page removes and clicks the
     * first one.
     */
    private final java.util.ArrayList<View> found = new java.util.ArrayList<>();

    @Test
    public void start() throws Exception {
        Server server = Server.start(Integer.getInteger("backend.port", 8089));
        try {
            Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            Activity login = next(splash, "1-splash");
            ((EditText) login.findViewById(R.id.usernameEdit)).setText("student");
            ((EditText) login.findViewById(R.id.passwordEdit)).setText("student");
            shot(login, "2-login");
            login.findViewById(R.id.loginButton).performClick();
            // A first login pages through the walkthrough.
            Activity walkthrough = next(login, null);
            for (int page = 0; page < 3; page++) {
                idle(5);
                shot(walkthrough, "3-walkthrough-" + (page + 1));
                // Searches the content view by text for Volgende to find the button that moves to
                // the next page.
                walkthrough.findViewById(android.R.id.content).findViewsWithText(found, "Volgende", View.FIND_VIEWS_WITH_TEXT);
                found.remove(0).performClick();
            }
            Activity main = next(walkthrough, null);
            // More idle rounds give the main screen time to load before its picture is taken.
            idle(60);
            shot(main, "4-main");
        } finally {
            server.stop();
        }
    }

    /** Waits for the activity that the given one starts, after a picture of the given one. */
    private static Activity next(Activity activity, String name) throws Exception {
        if (name != null) shot(activity, name);
        // Up to 200 rounds of about 50 ms each, roughly ten seconds, before giving up with a
        // picture named after the screen or stopped.
        for (int i = 0; i < 200; i++) {
            idle(1);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                // The intent only names the activity class, so Robolectric builds and sets up that
                // class itself, passing the intent along so its extras arrive.
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                return Robolectric.buildActivity(type, intent).setup().get();
            }
        }
        shot(activity, name == null ? "stopped" : name);
        throw new IllegalStateException(activity.getClass().getSimpleName() + " opened no next screen");
    }

    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void shot(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        // The decor view must already have a size, since createBitmap throws on a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // target/screens is resolved against the working directory the test runs in.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
