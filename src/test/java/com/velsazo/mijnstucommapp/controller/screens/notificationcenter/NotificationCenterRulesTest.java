/*
 * Runs Robolectric checks on NotificationCenterViewModel and NotificationAdapter without a server.
 * They cover where a tap on each notification type navigates and how a recycled row is rebound:
 * the type link, the chevron and the title's line limit. They also cover which empty state an
 * empty list reports online and offline. open clears the navigation bundle before each call, so
 * every assertion sees only that call's result.
 */
package com.velsazo.mijnstucommapp.controller.screens.notificationcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import com.velsazo.mijnstucommapp.models.notifications.Notification;
import com.velsazo.rocwestbrabant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;

import app.base.BaseViewModel;

import notification.NotificationType;

/**
 * Where a notification's type leads when the user taps it, and which placeholder an empty list shows.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationCenterRulesTest {

    /**
     * Resets the bundle first, so a null afterwards means this call navigated nowhere rather than
     * leaving the previous call's value.
     */
    private static Bundle open(NotificationCenterViewModel viewModel, int type, Integer contentItemId) {
        viewModel.navigationBundle.setValue(null);
        viewModel.navigateToContent(type, contentItemId);
        return viewModel.navigationBundle.getValue();
    }

    @Test
    public void eachTypeOpensItsDestinationWithItsItemAndAnAnnouncementStays() {
        NotificationCenterViewModel viewModel = new NotificationCenterViewModel();
        // An announcement stays in the centre, so no navigation bundle is set.
        assertNull(open(viewModel, NotificationType.ANNOUNCEMENT.getId(), 7));

        Bundle vacancy = open(viewModel, NotificationType.TALENT_FEATURE.getId(), 7);
        assertEquals(R.id.TalentDetail, vacancy.getInt("navigation_screen"));
        assertEquals(7, vacancy.getSerializable("content_item_id"));
        // Without an item id, the talent feature opens the Talent list, and the bundle carries no
        // content_item_id key.
        Bundle talent = open(viewModel, NotificationType.TALENT_FEATURE.getId(), null);
        assertEquals(R.id.Talent, talent.getInt("navigation_screen"));
        assertFalse(talent.containsKey("content_item_id"));

        Bundle news = open(viewModel, NotificationType.NEWS.getId(), 3);
        assertEquals(R.id.News, news.getInt("navigation_screen"));
        assertEquals(3, news.getSerializable("content_item_id"));
        assertEquals(R.id.Results, open(viewModel, NotificationType.STUDY_RESULT.getId(), null).getInt("navigation_screen"));
        // Events and exam registrations have no screen of their own: their push opens the centre, where they stay.
        assertNull(open(viewModel, NotificationType.EVENT_CALENDAR.getId(), 4));
        assertNull(open(viewModel, NotificationType.EXAM_REGISTRATION.getId(), 5));

        // A type the app does not know goes nowhere.
        assertNull(open(viewModel, 99, 1));
    }

    @Test
    public void aRowBoundAgainShowsTheTypeLinkOfItsOwnNotification() {
        // One holder of view type 2 is bound twice, the way a recycling list reuses a row.
        NotificationAdapter adapter = new NotificationAdapter(new NotificationCenterViewModel());
        adapter.setNotifications(Arrays.asList(
                new Notification(6, "Mededeling", "De kantine is vrijdag gesloten.", "2024-01-08T10:00:00Z", false, null,
                        new Notification.Type(NotificationType.ANNOUNCEMENT.getId(), "Mededeling")),
                new Notification(7, "Rooster gewijzigd", "Nederlands op maandag vervalt.", "2024-01-08T10:00:00Z", true, null,
                        new Notification.Type(NotificationType.TIMETABLE.getId(), "Rooster"))));
        // As the list recycles a row: the announcement first, then the timetable change in the same row.
        NotificationViewHolder row = (NotificationViewHolder) adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 2);
        adapter.onBindViewHolder(row, 1);
        // The announcement hides the type link icon.
        assertEquals(View.GONE, row.typeLinkIcon.getVisibility());
        adapter.onBindViewHolder(row, 2);
        // Binding the timetable change into the same row must show the icon again, with the type
        // text in the link colour.
        assertEquals(View.VISIBLE, row.typeLinkIcon.getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.notification_center_type_link),
                ((TextView) row.itemView.findViewById(R.id.tv_notification_type)).getCurrentTextColor());
    }

    /**
     * Builds a timetable notification where only the id, title and description vary; the date, the
     * boolean and the type are fixed.
     */
    private static Notification notification(int id, String title, String description) {
        return new Notification(id, title, description, "2024-01-08T10:00:00Z", true, null, new Notification.Type(NotificationType.TIMETABLE.getId(), "Rooster"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRowBoundAgainMeasuresItsNewTextsAndStartsCollapsed() {
        NotificationAdapter adapter = new NotificationAdapter(new NotificationCenterViewModel());
        adapter.setNotifications(Arrays.asList(
                notification(1, "Rooster", "Een<br>twee<br>drie"),
                notification(2, "Rooster", "Een<br>twee<br>drie<br>vier"),
                notification(3, "Rooster gewijzigd: " + "Engels op woensdag is verplaatst naar een ander lokaal. ".repeat(4), "Een")));
        // The row is attached to a set-up activity so it gets laid out. Each bind is followed by
        // idling the main looper, so posted layout work runs before the checks.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        NotificationViewHolder row = (NotificationViewHolder) adapter.onCreateViewHolder(parent, 2);
        parent.addView(row.itemView);
        View chevron = row.itemView.findViewById(R.id.notification_center_card_chevron_icon);
        // Three lines of text fit; four are cut at three lines as high, and the chevron offers the rest.
        adapter.onBindViewHolder(row, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Three lines split by <br> fit, so the chevron stays invisible.
        assertEquals(View.INVISIBLE, chevron.getVisibility());
        adapter.onBindViewHolder(row, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // Four lines exceed the three-line limit, so the chevron shows.
        assertEquals(View.VISIBLE, chevron.getVisibility());
        // A long title tapped open; the next notification's title starts at three lines again.
        TextView title = row.itemView.findViewById(R.id.tv_notification_title);
        adapter.onBindViewHolder(row, 3);
        shadowOf(Looper.getMainLooper()).idle();
        row.foregroundView.performClick();
        // The click on the foreground expands the long title. Idling one second lets that change
        // finish before maxLines is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(title.getMaxLines() > 3);
        adapter.onBindViewHolder(row, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Rebinding another notification into the same row resets the title to three lines.
        assertEquals(3, title.getMaxLines());
    }

    @Test
    public void withoutNotificationsThePlaceholderTellsOfflineFromNone() {
        LiveData<BaseViewModel.EmptyState> online = new NotificationCenterViewModel().getEmptyState();
        // LiveData only delivers to an active observer, so an empty observer is attached before
        // the value is read.
        online.observeForever(state -> { });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BaseViewModel.EmptyState.NO_DATA, online.getValue());
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // After the network's capabilities are set to null, the device reads as offline. A new
        // view model then reports NO_INTERNET instead of NO_DATA.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), null);
        LiveData<BaseViewModel.EmptyState> offline = new NotificationCenterViewModel().getEmptyState();
        offline.observeForever(state -> { });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BaseViewModel.EmptyState.NO_INTERNET, offline.getValue());
    }
}
