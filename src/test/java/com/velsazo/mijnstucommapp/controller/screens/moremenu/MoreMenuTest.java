/*
 * Tests the More menu in two ways: end to end, and directly on MoreMenuViewModel. The end-to-end
 * tests log in through the form, open More from the bottom bar and run against the replacement
 * server, which starts before and stops after each test. They check the item count, a web link
 * item, navigation to a screen, and logout with its effects on the server, which the get helper
 * reads over plain HTTP. The view-model tests build MoreMenuViewModel from the data set's
 * config.json with the local address put in. They cover badge merging, the logout dialog online
 * and offline, and clicks on items with and without a destination.
 */
package com.velsazo.mijnstucommapp.controller.screens.moremenu;

import static com.velsazo.mijnstucommapp.ScreenTestSupport.logInAsStudent;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitForNextActivity;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitIdle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.velsazo.mijnstucommapp.CoreStartTest;
import com.velsazo.mijnstucommapp.controller.screens.login.LoginActivity;
import com.velsazo.mijnstucommapp.controller.screens.main_activity.MainActivity;
import com.velsazo.mijnstucommapp.models.check_in.SpaceRegistration;
import com.velsazo.mijnstucommapp.models.navigation.NavigationItem;
import com.velsazo.mijnstucommapp.models.storage.FileLocalStorage;
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage;
import com.velsazo.rocwestbrabant.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.badge.Badge;
import app.dialog.ModalDialogBuilder;
import app.util.Sha512Hasher;
import backend.Server;

/**
 * The More menu of a logged-in student, reached from the bottom bar, and logout from it.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreMenuTest {
    private Server server;

    @Before
    public void startServer() {
        server = Server.start(8089);
    }

    /**
     * Stopping the server after each test frees port 8089 for the next test's Server.start.
     */
    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs in as student/student through the login form and opens More from the main screen's bottom bar. */
    private static MainActivity openMoreAsStudent() throws InterruptedException {
        // The pauses let the post-login loading settle before the tap, and then let the More
        // screen open.
        MainActivity main = logInAsStudent();
        waitIdle(20);
        main.findViewById(R.id.More).performClick();
        waitIdle(10);
        return main;
    }

    /**
     * Throws a NullPointerException if the nav controller has no current destination yet.
     */
    private static int currentDestination(MainActivity main) {
        return Navigation.findNavController(main, R.id.nav_host_fragment).getCurrentDestination().getId();
    }

    @Test
    public void moreShowsTheConfigItemsAndOpensOne() throws InterruptedException {
        MainActivity main = openMoreAsStudent();
        assertEquals(R.id.More, currentDestination(main));
        // 21 menu modules in the data set: the bottom bar holds the first four, More the other 17.
        RecyclerView list = main.findViewById(R.id.navigationList);
        assertEquals(17, list.getAdapter().getItemCount());
        ArrayList<View> found = new ArrayList<>();
        // The web mail item has no destination: it opens the configured mail site.
        list.scrollToPosition(17);
        waitIdle(2);
        // findViewsWithText collects views whose text contains the string, ignoring case. The test
        // clicks the parent of the first match, which is the clickable row.
        list.findViewsWithText(found, "Webmail", View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The configured mail site's URL comes from the config with its base set to the local
        // server.
        assertEquals("http://localhost:8089/webmail", mail.getDataString());
        list.scrollToPosition(0);
        waitIdle(2);
        found.clear();
        list.findViewsWithText(found, "Studentenpas", View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
        waitIdle(10);
        assertEquals(R.id.StudentCard, currentDestination(main));
    }

    /**
     * Sends a GET with one header to the local server and reduces the answer to one int. A 200
     * whose body is exactly "[]" gives 0, and any other response gives its status code. For
     * example, a registration still present gives 200, none left gives 0, and a revoked token
     * gives 401. try-with-resources closes the response after the body is read.
     */
    private static int get(String path, String header, String value) throws IOException {
        Request request = new Request.Builder().url("http://localhost:8089" + path).header(header, value).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.code() == 200 && response.body().string().equals("[]") ? 0 : response.code();
        }
    }

    @Test
    public void logoutFromMoreChecksOutClearsTheUserAndOpensLogin() throws Exception {
        MainActivity main = openMoreAsStudent();
        String accessToken = SharedPreferencesLocalStorage.getInstance().getAccessToken();
        // A non-empty token shows the login stored one; it is used again after logout to check
        // that the server revoked it.
        assertFalse(accessToken.isEmpty());
        // The data set's student is checked in at space 2; the app keeps that registration.
        FileLocalStorage.getInstance().replaceSpaceRegistrationList(Collections.singletonList(new SpaceRegistration(1, new SpaceRegistration.Space(2, "Lokaal", 60))));
        // The X-User-Id header is the SHA-512 hex of a fixed string. A 200 here means the server
        // still lists a registration, since an empty array would map to 0.
        String userId = Sha512Hasher.sha512Hex("100001local-token");
        assertEquals(200, get("/terra/space-registrations", "X-User-Id", userId));
        main.findViewById(R.id.logoutRow).performClick();
        waitIdle(5);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The latest dialog is the logout confirmation, and its positive button confirms.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = waitForNextActivity(main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(SharedPreferencesLocalStorage.getInstance().doesUserRequireLogin());
        // The login screen is started, the stored user again requires login, and the main screen
        // is finishing.
        assertTrue(main.isFinishing());
        // The backend revoked the token and the space registration is gone.
        assertEquals(401, get("/api/user/info", "Authorization", "Bearer " + accessToken));
        // Polls up to 50 times at 100 ms, about five seconds, so the removal can land after the
        // login screen opens. The assertion below then fails with the last code seen if it never
        // does.
        for (int i = 0; i < 50 && get("/terra/space-registrations", "X-User-Id", userId) != 0; i++) Thread.sleep(100);
        assertEquals(0, get("/terra/space-registrations", "X-User-Id", userId));
    }

    /**
     * Stores the data set's config with "{base}" replaced by the local server address, then builds
     * the view model. The tests read menuItems straight away.
     */
    private static MoreMenuViewModel viewModelWithDataSetConfig() throws Exception {
        CoreStartTest.storeConfig(new String(Files.readAllBytes(Paths.get("stubs/backend/data/config.json")), StandardCharsets.UTF_8).replace("{base}", "http://localhost:8089"));
        return new MoreMenuViewModel();
    }

    /**
     * Returns the first menu item with this module key. A missing key throws an AssertionError
     * carrying the key, so the failure names it.
     */
    private static NavigationItem item(MoreMenuViewModel viewModel, String key) {
        for (NavigationItem item : viewModel.menuItems.getValue()) {
            if (item.getModuleKey().equals(key)) return item;
        }
        throw new AssertionError(key);
    }

    @Test
    public void badgesSetTheCountOfTheirModuleAndTheLastOfAKeyWins() throws Exception {
        MoreMenuViewModel viewModel = viewModelWithDataSetConfig();
        assertEquals("Results", viewModel.menuItems.getValue().get(0).getModuleKey());
        // Buddy gets a count before the badges arrive and has no badge in the list. Its 7 must
        // survive applyBadges.
        item(viewModel, "Buddy").setBadgeCount(7);
        // Attendance appears twice, 2 and then null. The later null wins, so its count ends at 0,
        // while Results shows "3".
        List<Badge> badges = Arrays.asList(new Badge("Results", 3), new Badge("Attendance", 2), new Badge("Attendance", null));
        viewModel.applyBadges(badges);
        assertEquals("3", viewModel.getBadgeText(item(viewModel, "Results")));
        assertEquals(0, item(viewModel, "Attendance").getBadgeCount());
        assertEquals(7, item(viewModel, "Buddy").getBadgeCount());
        assertFalse(viewModel.isMenuEmpty());
    }

    @Test
    public void logoutAsksFirstAndOfflineOnlyExplains() throws Exception {
        MoreMenuViewModel viewModel = viewModelWithDataSetConfig();
        viewModel.showLogoutDialog();
        // The view model hands the dialog to the screen as a serialized builder under
        // "modal_dialog" in its navigation bundle.
        ModalDialogBuilder dialog = (ModalDialogBuilder) viewModel.navigationBundle.getValue().getSerializable("modal_dialog");
        assertEquals(R.string.dialog_logout_ok, dialog.getPositiveButton());
        assertNotNull(dialog.getPositiveAction());
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null capabilities on the active network make the device look offline. The second dialog
        // then offers only OK, with no action.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), null);
        viewModel.showLogoutDialog();
        dialog = (ModalDialogBuilder) viewModel.navigationBundle.getValue().getSerializable("modal_dialog");
        assertEquals(R.string.dialog_ok, dialog.getPositiveButton());
        assertNull(dialog.getPositiveAction());
    }

    @Test
    public void talentOpensTalentStartAndAnItemWithoutDestinationOpensNothing() throws Exception {
        MoreMenuViewModel viewModel = viewModelWithDataSetConfig();
        // The faq item has no destination, so the click leaves the navigation bundle null.
        viewModel.onMenuItemClicked(item(viewModel, "faq"));
        assertNull(viewModel.navigationBundle.getValue());
        viewModel.onMenuItemClicked(item(viewModel, "Talent"));
        // Talent navigates to TalentStart, and the item's own nav id is TalentStart too.
        assertEquals(R.id.TalentStart, viewModel.navigationBundle.getValue().getInt("navigation_screen"));
        assertEquals(R.id.TalentStart, item(viewModel, "Talent").getNavId());
    }
}
