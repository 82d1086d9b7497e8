/*
 * Follows News end to end in Robolectric against the replacement server, which starts and stops
 * around the test. The student logs in and opens News from the bottom bar, where the first page
 * must hold 10 items and the end of the list loads 2 more. The test then opens the first item's
 * detail and checks the share button's contrast, the chooser and send intents, and the full-screen
 * image destination. A chooser activity is registered with the shadow package manager first, so
 * the share click can start it.
 */
package com.velsazo.mijnstucommapp.controller.screens.news;

import static com.velsazo.mijnstucommapp.ScreenTestSupport.logInAsStudent;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitFor;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitIdle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.velsazo.mijnstucommapp.controller.screens.main_activity.MainActivity;
import com.velsazo.rocwestbrabant.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Server;

/**
 * News as the data set's student reaches it: the bottom bar's News, two pages, a detail, its share
 * sheet and its image full screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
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
     * Casts the found view to TextView, so a missing id fails with a NullPointerException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void overviewPagesThenDetailSharesAndShowsItsImage() throws InterruptedException {
        MainActivity main = logInAsStudent();
        waitIdle(20);
        main.findViewById(R.id.News).performClick();
        waitFor(() -> main.findViewById(R.id.rvNewsOverview) != null);
        RecyclerView list = main.findViewById(R.id.rvNewsOverview);
        NavController nav = Navigation.findNavController(main, R.id.nav_host_fragment);
        assertEquals(R.id.News, nav.getCurrentDestination().getId());
        // The first page holds 10 items, newest first; the end of the list loads the rest, and a
        // short page stops paging.
        waitFor(() -> list.getAdapter().getItemCount() == 10 && list.getChildCount() > 0);
        assertEquals("Open dag op 24 januari", text(list.getChildAt(0), R.id.newsTitle));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.newsImage).getVisibility());
        list.scrollToPosition(9);
        // Scrolling to index 9, the last item of the first page, loads the next page, which brings
        // the total to 12.
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        list.scrollToPosition(11);
        // The second page had 2 items, fewer than 10, so reaching its end and idling must leave
        // the count at 12.
        waitIdle(20);
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals(View.GONE, main.findViewById(R.id.newsPlaceholder).getVisibility());

        list.scrollToPosition(0);
        waitIdle(5);
        list.getChildAt(0).performClick();
        waitFor(() -> nav.getCurrentDestination().getId() == R.id.NewsDetail && main.findViewById(R.id.newsDate) != null);
        assertEquals("Open dag op 24 januari", text(main.findViewById(R.id.contentLayout), R.id.newsTitle));
        assertTrue(text(main.findViewById(R.id.contentLayout), R.id.newsDate).length() > 0);
        // The share button's label reads on its fill.
        TextView shareButton = main.findViewById(R.id.shareButton);
        // The fill is the background tint at the button's current drawable state, falling back to
        // 0 when the tint list has no colour for it.
        int fill = shareButton.getBackgroundTintList().getColorForState(shareButton.getDrawableState(), 0);
        // The label colour against the fill must have a contrast ratio of at least 3.
        assertTrue(ColorUtils.calculateContrast(shareButton.getCurrentTextColor(), fill) >= 3);

        // The share sheet gets the app name, title and subtitle, and the store links.
        Application app = RuntimeEnvironment.getApplication();
        ComponentName chooser = new ComponentName("android", "ChooserActivity");
        IntentFilter chooserFilter = new IntentFilter(Intent.ACTION_CHOOSER);
        chooserFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chooser);
        // The shadow package manager resolves only what is registered. A chooser activity with a
        // filter for ACTION_CHOOSER and the default category lets the chooser intent resolve.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chooser, chooserFilter);
        main.findViewById(R.id.shareButton).performClick();
        waitIdle(5);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the actual ACTION_SEND intent in its EXTRA_INTENT.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String sent = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(sent, sent.contains("Open dag op 24 januari Kom kijken op onze locaties"));
        assertTrue(sent, sent.contains("/store"));

        main.findViewById(R.id.newsImage).performClick();
        waitIdle(5);
        assertEquals(R.id.FullscreenImage, nav.getCurrentDestination().getId());
        // The image reaches the full-screen destination as an "image_url" argument that is a PNG
        // data URL.
        assertTrue(nav.getCurrentBackStackEntry().getArguments().getString("image_url").startsWith("data:image/png"));
    }
}
