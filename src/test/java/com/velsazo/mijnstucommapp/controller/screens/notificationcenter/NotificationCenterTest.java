package com.velsazo.mijnstucommapp.controller.screens.notificationcenter;

import static com.velsazo.mijnstucommapp.ScreenTestSupport.closeStartUpDialogs;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.logInAsStudent;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitFor;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitIdle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonElement;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import backend.Server;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The notification centre of the data set's student (12 notifications), opened from the bottom bar.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationCenterTest {
    private Server server;
    private MainActivity main;
    private NavController nav;
    private RecyclerView list;
    private BottomNavigationView bottomBar;
    private int unreadOnOpening;

    @Before
    public void setUp() throws Exception {
        server = Server.start(8089);
        main = logInAsStudent();
        closeStartUpDialogs(main);
        nav = Navigation.findNavController(main, R.id.nav_host_fragment);
        bottomBar = main.findViewById(R.id.bottom_navigation);
        unreadOnOpening = get("user/info").getAsJsonObject().get("notifications_unread").getAsInt();
        // The bottom bar's item shows the unread count of the user's info.
        assertEquals(unreadOnOpening, bottomBar.getBadge(R.id.NotificationCenter).getNumber());
        main.findViewById(R.id.NotificationCenter).performClick();
        waitFor(() -> main.findViewById(R.id.rvNotificationCenter) != null);
        list = main.findViewById(R.id.rvNotificationCenter);
        // The header row and the first page.
        waitFor(() -> list.getAdapter().getItemCount() == 11 && list.getChildCount() > 2);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static JsonElement get(String path) throws Exception {
        Request request = new Request.Builder().url("http://localhost:8089/api/" + path)
                .header("Authorization", "Bearer " + SharedPreferencesLocalStorage.getInstance().getAccessToken()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string());
        }
    }

    private static JsonObject serverNotification(int id) throws Exception {
        for (JsonElement e : get("user/notifications").getAsJsonArray()) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private View row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private NotificationViewHolder holder(int position) {
        return (NotificationViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.tv_notification_title)).getText().toString();
    }

    /** A slow finger drag over a view from (x, y), the view drawn after each step as the screen draws it. */
    private static void drag(View view, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
            view.draw(new Canvas(bitmap));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        for (int i = 0; i < 20; i++) idle(100);
    }

    private void swipe(View row, float dx) {
        drag(list, list.getWidth() / 2f, row.getY() + row.getHeight() / 2f, dx, 0);
    }

    @Test
    public void listPagesRefreshesDeletesAndTogglesReadOnTheServer() throws Exception {
        assertEquals(R.id.NotificationCenter, nav.getCurrentDestination().getId());
        assertEquals("Rooster gewijzigd", title(row(1)));
        assertEquals(View.GONE, main.findViewById(R.id.placeholder).getVisibility());
        // Opening the centre told the server it was seen: nothing is unread, and the badge is gone.
        assertTrue(unreadOnOpening > 0);
        assertFalse(bottomBar.getBadge(R.id.NotificationCenter).isVisible());
        waitFor(() -> {
            try {
                return get("user/info").getAsJsonObject().get("notifications_unread").getAsInt() == 0;
            } catch (Exception e) {
                return false;
            }
        });

        // The end of the list loads the second page; after that short page paging stops.
        list.smoothScrollToPosition(10);
        for (int i = 0; i < 30 && list.getAdapter().getItemCount() < 13; i++) {
            idle(100);
            waitIdle(1);
        }
        assertEquals(13, list.getAdapter().getItemCount());
        Fragment centre = main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getPrimaryNavigationFragment();
        NotificationCenterViewModel viewModel = new ViewModelProvider(centre).get(NotificationCenterViewModel.class);
        viewModel.loadNextPage();
        assertFalse(viewModel.isLoading.getValue());

        // Pull to refresh (the spinner's listener; its animation needs the window's frame clock) reloads page 0, now all read.
        list.scrollToPosition(0);
        waitIdle(5);
        viewModel.onRefresh();
        waitFor(() -> list.getAdapter().getItemCount() == 11 && !viewModel.isLoading.getValue());
        waitIdle(5);

        // Swiping the first row left deletes it.
        swipe(row(1), -list.getWidth() * 0.8f);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        waitIdle(10);
        assertNull(serverNotification(1));
        assertEquals("Nieuw resultaat", title(row(1)));

        // Swiping right past the threshold marks it unread, on the server too.
        assertTrue(holder(1).getNotification().getRead());
        swipe(row(1), 150);
        waitFor(() -> !holder(1).getNotification().getRead());
        waitFor(() -> {
            try {
                return !serverNotification(2).get("read").getAsBoolean();
            } catch (Exception e) {
                return false;
            }
        });

        // Without the server the toggle fails: the row flips back and a toast says so.
        server.stop();
        swipe(row(1), 150);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(R.string.notification_center_update_notification_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(holder(1).getNotification().getRead());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.notification_center_card_read_indication_icon).getVisibility());
        server = Server.start(8089);
    }

    /** The number of global layout listeners on the window's views. */
    private int layoutListeners() throws Exception {
        Field field = ViewTreeObserver.class.getDeclaredField("mOnGlobalLayoutListeners");
        field.setAccessible(true);
        Object listeners = field.get(list.getViewTreeObserver());
        Method size = listeners.getClass().getDeclaredMethod("size");
        size.setAccessible(true);
        return (int) size.invoke(listeners);
    }

    @Test
    public void aTapExpandsTheCardAndTheTypeOfAVacancyOpensItsDetail() throws Exception {
        // Row 2 has a long text: a tap on the card shows all of it, a second tap three lines again.
        TextView message = row(2).findViewById(R.id.tv_notification_message);
        assertEquals(3, message.getMaxLines());
        int listeners = layoutListeners();
        row(2).findViewById(R.id.notification_center_card_foreground).performClick();
        idle(500);
        assertTrue(message.getMaxLines() > 3);
        row(2).findViewById(R.id.notification_center_card_foreground).performClick();
        idle(500);
        assertEquals(3, message.getMaxLines());
        // Each expansion resizes the swipe backgrounds through the card's one layout listener; it adds none.
        assertEquals(listeners, layoutListeners());
        assertEquals(R.id.NotificationCenter, nav.getCurrentDestination().getId());
        // Row 4 is the vacancy (type 4, item 1).
        list.scrollToPosition(4);
        waitIdle(5);
        View vacancy = row(4);
        assertEquals("Nieuwe vacature", title(vacancy));
        vacancy.findViewById(R.id.notification_type_container).performClick();
        waitIdle(10);
        assertEquals(R.id.TalentDetail, nav.getCurrentDestination().getId());
        assertEquals(1, nav.getCurrentBackStackEntry().getArguments().getSerializable("content_item_id"));
    }
}
