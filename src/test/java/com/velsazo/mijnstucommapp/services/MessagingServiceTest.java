/*
 * Hands RemoteMessages and new tokens to a Robolectric-created MessagingService, then checks the
 * result. It reads posted notifications through the NotificationManager shadow. A tap is followed
 * by building MainActivity from the last intent saved in the notification's PendingIntent and
 * reading the navigation back stack. It also checks the analytics event queue and the stored
 * device token and device id. Each test gets a fresh server on port 8089, and stopServer restores
 * the JVM default time zone, which one test changes.
 */
package com.velsazo.mijnstucommapp.services;

import static com.velsazo.mijnstucommapp.ScreenTestSupport.closeStartUpDialogs;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.findText;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.logInAsStudent;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitFor;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitIdle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.firebase.messaging.RemoteMessage;
import com.velsazo.mijnstucommapp.controller.screens.main_activity.MainActivity;
import com.velsazo.mijnstucommapp.models.news.News;
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage;
import com.velsazo.rocwestbrabant.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import backend.Server;

/**
 * Push messages handed to the service as Firebase would: the posted notification and where its
 * intent leads, a silent message, and a new token with and without a logged-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {
    /**
     * Captured when the test instance is created, before any test changes the default.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Server server;

    @Before
    public void startServer() {
        server = Server.start(8089);
    }

    @After
    public void stopServer() {
        server.stop();
        // Without this, the Amsterdam zone set in the news test would carry into later tests in
        // the same JVM.
        TimeZone.setDefault(zone);
    }

    /**
     * Returns every notification the shadow has recorded for the application, so a count of 1
     * means exactly one post.
     */
    private static List<Notification> posted() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void newsMessageNotifiesAndItsTapOpensTheNewsWithTheItem() throws InterruptedException {
        // A returning user (no first-launch highlights) on a device in the school's time zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Amsterdam"));
        SharedPreferencesLocalStorage.getInstance().onAppIsUsedOnce();
        logInAsStudent();
        waitIdle(10);
        MessagingService service = Robolectric.setupService(MessagingService.class);
        // Data values are strings: type "3" with item "3".
        service.onMessageReceived(new RemoteMessage(Map.of("notification_type", "3", "content_item_id", "3"),
                new RemoteMessage.Notification("Nieuw bericht", "Kerstvakantie")));
        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        assertEquals("nieuws", notification.getChannelId());
        assertEquals("Nieuw bericht", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Kerstvakantie", notification.extras.getString(Notification.EXTRA_TEXT));

        // A PendingIntent can carry several activity intents; the last saved one is the activity
        // started on top, so that is the one followed.
        Intent[] tapped = shadowOf(notification.contentIntent).getSavedIntents();
        Intent open = tapped[tapped.length - 1];
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The tap's intent becomes the launch intent of a fresh MainActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        NavController nav = Navigation.findNavController(main, R.id.nav_host_fragment);
        waitIdle(20);
        // The tap lands on the message type's destination with the item's id and type, which opens
        // the item once the list holds it (over the main screen's start-up dialogs).
        Bundle arguments = nav.getBackStackEntry(R.id.News).getArguments();
        // The type arrives as the string "3" but is read back as an int argument.
        assertEquals(3, arguments.getInt("notification_type"));
        // Until NewsDetail is on the back stack the lookup throws; the catch turns that into "not
        // yet" so waitFor keeps trying.
        waitFor(() -> {
            try {
                return ((News) nav.getBackStackEntry(R.id.NewsDetail).getArguments().getSerializable("news")).getId() == 3;
            } catch (IllegalArgumentException notYet) {
                return false;
            }
        });
    }

    @Test
    public void anEventMessagesTapOpensTheCentreOnceAndBackLeavesIt() throws InterruptedException {
        SharedPreferencesLocalStorage.getInstance().onAppIsUsedOnce();
        logInAsStudent();
        waitIdle(10);
        MessagingService service = Robolectric.setupService(MessagingService.class);
        // Type "9" with item "4"; per the test name and the assertions below, this type leads to
        // the notification centre.
        service.onMessageReceived(new RemoteMessage(Map.of("notification_type", "9", "content_item_id", "4"),
                new RemoteMessage.Notification("Open dag", "Zaterdag")));
        Intent[] tapped = shadowOf(posted().get(0).contentIntent).getSavedIntents();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tapped[tapped.length - 1]).setup().get();
        NavController nav = Navigation.findNavController(main, R.id.nav_host_fragment);
        // Once the centre shows its list (and has read the tap's type), the start-up popups over it close and leave
        // it in place; back leaves it.
        waitFor(() -> findText(main.findViewById(R.id.rvNotificationCenter), "Rooster gewijzigd") != null);
        closeStartUpDialogs(main);
        assertEquals(R.id.NotificationCenter, nav.getCurrentDestination().getId());
        main.onBackPressed();
        waitIdle(5);
        // Back lands on the Dashboard, so the centre was on the stack only once.
        assertEquals(R.id.Dashboard, nav.getCurrentDestination().getId());
    }

    @Test
    public void aMessageWithAnEmptyContentItemIdStillNotifies() {
        // No login first: the notification is posted even without a user.
        MessagingService service = Robolectric.setupService(MessagingService.class);
        service.onMessageReceived(new RemoteMessage(Map.of("notification_type", "3", "content_item_id", ""),
                new RemoteMessage.Notification("Nieuw bericht", "Kerstvakantie")));
        assertEquals("Nieuw bericht", posted().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void silentMessagePostsNothingAndIsCounted() {
        MessagingService service = Robolectric.setupService(MessagingService.class);
        // An empty data map with no notification part is a silent message.
        service.onMessageReceived(new RemoteMessage(Collections.emptyMap(), null));
        assertTrue(posted().isEmpty());
        // Before the remote config is there, analytics queues the event's name.
        assertTrue(SharedPreferencesLocalStorage.getInstance().getQueuedEvents().contains("notification_received"));
    }

    @Test
    public void newTokenIsStoredAndRegisteredOnlyForALoggedInUser() throws InterruptedException {
        MessagingService service = Robolectric.setupService(MessagingService.class);
        SharedPreferencesLocalStorage storage = SharedPreferencesLocalStorage.getInstance();
        // Before login, the token is stored, but no device id exists to register it with.
        service.onNewToken("token-1");
        waitIdle(10);
        assertEquals("token-1", storage.getDeviceToken());
        assertFalse(storage.userHasDeviceId());

        logInAsStudent();
        waitIdle(20);
        // Removing device_id directly from the "local_storage" preferences undoes the registration
        // done at login, so only the next token's registration can set it again.
        RuntimeEnvironment.getApplication().getSharedPreferences("local_storage", Context.MODE_PRIVATE).edit().remove("device_id").commit();
        service.onNewToken("token-2");
        // Waits until the token-2 registration stores a device id again.
        waitFor(storage::userHasDeviceId);
        assertEquals("token-2", storage.getDeviceToken());
    }
}
