package com.velsazo.mijnstucommapp.controller.screens.notificationcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.velsazo.rocwestbrabant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.base.BaseViewModel;

import notification.NotificationType;

/**
 * Where a notification's type leads when the user taps it, and which placeholder an empty list shows.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationCenterRulesTest {

    private static Bundle open(NotificationCenterViewModel viewModel, int type, Integer contentItemId) {
        viewModel.navigationBundle.setValue(null);
        viewModel.navigateToContent(type, contentItemId);
        return viewModel.navigationBundle.getValue();
    }

    @Test
    public void eachTypeOpensItsDestinationWithItsItemAndAnAnnouncementStays() {
        NotificationCenterViewModel viewModel = new NotificationCenterViewModel();
        assertNull(open(viewModel, NotificationType.ANNOUNCEMENT.getId(), 7));

        Bundle vacancy = open(viewModel, NotificationType.TALENT_FEATURE.getId(), 7);
        assertEquals(R.id.TalentDetail, vacancy.getInt("navigation_screen"));
        assertEquals(7, vacancy.getSerializable("content_item_id"));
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
    public void withoutNotificationsThePlaceholderTellsOfflineFromNone() {
        LiveData<BaseViewModel.EmptyState> online = new NotificationCenterViewModel().getEmptyState();
        online.observeForever(state -> { });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BaseViewModel.EmptyState.NO_DATA, online.getValue());
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), null);
        LiveData<BaseViewModel.EmptyState> offline = new NotificationCenterViewModel().getEmptyState();
        offline.observeForever(state -> { });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BaseViewModel.EmptyState.NO_INTERNET, offline.getValue());
    }
}
