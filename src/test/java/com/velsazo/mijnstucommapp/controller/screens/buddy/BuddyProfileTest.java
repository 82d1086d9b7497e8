/*
 * Runs the buddy profile flow under Robolectric against a local backend.Server on port 8089. The
 * server is started before each test and stopped after it, so the app's requests and the test's
 * own OkHttp call reach the same instance. The test logs in, reaches the screen through the More
 * list with openFromMore, and fills the form with type. It then saves, reads the stored profile
 * back over HTTP with the app's access token, and follows the back-stack with currentDestination.
 * Calls to waitIdle and waitFor sit between the steps so that the asynchronous work of the
 * previous step has finished before the next check.
 */
package com.velsazo.mijnstucommapp.controller.screens.buddy;

import static com.velsazo.mijnstucommapp.ScreenTestSupport.findText;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.logInAsStudent;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitFor;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitIdle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PixelFormat;
import android.view.View;
import android.widget.EditText;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsazo.mijnstucommapp.controller.screens.main_activity.MainActivity;
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage;
import com.velsazo.rocwestbrabant.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import backend.Server;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A student opens Buddyprofiel from the More menu, goes from the intro to the form, fills in the required fields
 * only and saves: the replacement server then holds the profile.
 */
@RunWith(RobolectricTestRunner.class)
public class BuddyProfileTest {
    /**
     * Created fresh for each test by startServer and stopped by stopServer.
     */
    private Server server;

    @Before
    public void startServer() {
        // 8089 is the port the test's own request URL uses further down.
        server = Server.start(8089);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The layout id must belong to a TextInputLayout, or the cast throws. Focus is requested
     * before the text is set, so that moving focus to another field later is a real focus change
     * for the form to react to.
     */
    private static void type(MainActivity main, int layout, String text) {
        EditText edit = ((TextInputLayout) main.findViewById(layout)).getEditText();
        edit.requestFocus();
        edit.setText(text);
    }

    @Test
    public void moreBuddyProfileSubmitsTheFormToTheServer() throws Exception {
        // logInAsStudent returns the main screen, and the long idle lets start-up finish before
        // the More tab is tapped.
        MainActivity main = logInAsStudent();
        waitIdle(20);
        main.findViewById(R.id.More).performClick();
        waitIdle(10);
        openFromMore(main);
        // On a first visit the intro destination buddy_profile opens; after a profile is saved,
        // the same row leads to R.id.BuddyProfile instead.
        assertEquals(R.id.buddy_profile, currentDestination(main));
        main.findViewById(R.id.buddyStartButton).performClick();
        // The form appears only after navigating, so the test waits until the name field exists.
        waitFor(() -> main.findViewById(R.id.til_name) != null);
        waitIdle(10);
        // The form scrolls under the title's bar, which hides it.
        View titleBar = (View) findText(main.findViewById(R.id.nav_host_fragment), "Buddyprofiel").getParent();
        // The title's text view is found by its label, and its parent is taken as the bar.
        assertEquals(PixelFormat.OPAQUE, titleBar.getBackground().getOpacity());
        type(main, R.id.til_name, "Sanne de Vries");
        type(main, R.id.til_email, "sanne@school.example");
        type(main, R.id.til_telephone, "0612345678");
        type(main, R.id.til_education, "Verpleegkunde");
        // Leaving the last required field checks the form; hobbies and comments stay empty.
        ((TextInputLayout) main.findViewById(R.id.til_hobbies)).getEditText().requestFocus();
        waitIdle(5);
        // Save is looked up by its label inside the form and must already be enabled, since the
        // four required fields now hold text.
        View save = findText(main.findViewById(R.id.buddy_profile_content), "Opslaan");
        assertTrue(save.isEnabled());
        save.performClick();
        // The toast is the sign that saving has finished; only after it is the stored sent-flag
        // checked.
        waitFor(() -> "Je buddyprofiel is opgeslagen".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(SharedPreferencesLocalStorage.getInstance().isBuddyProfileSendToApi());
        // The profile is read straight from the server, using the bearer token the app stored at
        // login, so the check does not rely on what the app shows.
        Request request = new Request.Builder().url("http://localhost:8089/api/buddy/profile")
                .header("Authorization", "Bearer " + SharedPreferencesLocalStorage.getInstance().getAccessToken()).build();
        // try-with-resources closes the response and its body.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JsonObject profile = JsonParser.parseString(response.body().string()).getAsJsonObject();
            assertEquals("Sanne de Vries", profile.get("name").getAsString());
            assertEquals("0612345678", profile.get("telephone").getAsString());
            // Hobbies left empty must arrive as an empty string: a missing key would make get
            // return null and the call would throw.
            assertEquals("", profile.get("hobbies").getAsString());
        }
        // Back leaves the buddy screens; opened again, the saved profile's form comes at once, and back leaves it too.
        main.onBackPressed();
        waitIdle(5);
        // Back returns to More, so the intro is not left on the back-stack under the form.
        assertEquals(R.id.More, currentDestination(main));
        openFromMore(main);
        assertEquals(R.id.BuddyProfile, currentDestination(main));
        main.onBackPressed();
        waitIdle(5);
        assertEquals(R.id.More, currentDestination(main));
    }

    /**
     * RecyclerView only lays out rows near the visible area, so position 7 is scrolled into view
     * first, or findText would not see the Buddyprofiel row. The click goes to the text's parent,
     * which is the clickable row.
     */
    private static void openFromMore(MainActivity main) throws InterruptedException {
        RecyclerView list = main.findViewById(R.id.navigationList);
        list.scrollToPosition(7);
        waitIdle(2);
        ((View) findText(list, "Buddyprofiel").getParent()).performClick();
        waitIdle(10);
    }

    /**
     * Returns the id of the nav graph destination currently shown in nav_host_fragment.
     */
    private static int currentDestination(MainActivity main) {
        return Navigation.findNavController(main, R.id.nav_host_fragment).getCurrentDestination().getId();
    }
}
