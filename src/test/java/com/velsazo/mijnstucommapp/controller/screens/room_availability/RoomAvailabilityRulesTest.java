/*
 * Tests the room availability view models without a screen. The detail model maps a room's status
 * to a colour and to a list of detail rows. The overview model reports why the room list is empty:
 * no data, or no internet. valueOf reads any LiveData by observing it and idling the main looper.
 * room() builds a room A1.01 whose status time is fixed, so only the availability, next status and
 * capacity vary.
 */
package com.velsazo.mijnstucommapp.controller.screens.room_availability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;

import com.velsazo.mijnstucommapp.controller.screens.room_availability.detail.RoomAvailabilityDetailViewModel;
import com.velsazo.mijnstucommapp.controller.screens.room_availability.main.RoomAvailabilityOverviewViewModel;
import com.velsazo.mijnstucommapp.models.roomavailability.Availability;
import com.velsazo.mijnstucommapp.models.roomavailability.LocationDetails;
import com.velsazo.rocwestbrabant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseViewModel;
import app.base.DetailItem;

/**
 * A room's status colour and detail rows at the edges of its status, and why the room search shows no rooms.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomAvailabilityRulesTest {

    /**
     * Observes so the LiveData becomes active, then idles the main looper so posted values arrive
     * before getValue.
     */
    private static <T> T valueOf(LiveData<T> liveData) {
        liveData.observeForever(value -> { });
        shadowOf(Looper.getMainLooper()).idle();
        return liveData.getValue();
    }

    private static int color(int res) {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), res);
    }

    private static LocationDetails room(Availability availability, LocationDetails.NextStatus next, Integer capacity) {
        // The status time is fixed, so only availability, next status and capacity change between
        // cases.
        return new LocationDetails("A1.01", new LocationDetails.Status(availability, "2026-01-05T10:00:00+01:00"), next, capacity);
    }

    private static List<Integer> titles(RoomAvailabilityDetailViewModel viewModel, LocationDetails details) {
        // Feeds the details through the view model's own LiveData, the path the detail items are
        // derived from.
        viewModel.getLocationDetails().setValue(details);
        List<Integer> titles = new ArrayList<>();
        for (DetailItem item : valueOf(viewModel.getDetailItems())) titles.add(item.getTitleResId());
        return titles;
    }

    @Test
    public void statusGivesTheColourAndOnlyAnOccupiedRoomShowsItsReservation() {
        RoomAvailabilityDetailViewModel viewModel = new RoomAvailabilityDetailViewModel();
        // Each availability has its colour. A null availability, or no room at all, is shown in
        // disabled gray.
        assertEquals(color(R.color.default_green), viewModel.getAvailabilityColor(room(Availability.AVAILABLE, null, 10)));
        assertEquals(color(R.color.default_red), viewModel.getAvailabilityColor(room(Availability.UNAVAILABLE, null, 10)));
        assertEquals(color(R.color.default_orange), viewModel.getAvailabilityColor(room(Availability.POSSIBLY_AVAILABLE, null, 10)));
        assertEquals(color(R.color.disabled_gray), viewModel.getAvailabilityColor(room(null, null, 10)));
        assertEquals(color(R.color.disabled_gray), viewModel.getAvailabilityColor(null));

        LocationDetails.NextStatus free = new LocationDetails.NextStatus("2026-01-05T10:00:00+01:00", "2026-01-05T11:00:00+01:00");
        // An unavailable room with a next status lists three rows: reserved, available from, and
        // capacity.
        assertEquals(List.of(R.string.room_availability_detail_reserved, R.string.room_availability_detail_available, R.string.room_availability_detail_capacity),
                titles(viewModel, room(Availability.UNAVAILABLE, free, 12)));
        assertFalse(valueOf(viewModel.isLocationEmpty()));
        // A capacity of 0 is left out and makes the room count as without data.
        assertEquals(List.of(R.string.room_availability_detail_available), titles(viewModel, room(Availability.POSSIBLY_AVAILABLE, null, 0)));
        assertTrue(valueOf(viewModel.isLocationEmpty()));
    }

    @Test
    public void withoutRoomsTheSearchTellsOfflineFromNoData() {
        // With the network up and no search made, the empty state is NO_DATA.
        assertEquals(BaseViewModel.EmptyState.NO_DATA, valueOf(new RoomAvailabilityOverviewViewModel().getScreenState()));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null capabilities on the active network make it count as offline, so a fresh view model
        // reports NO_INTERNET.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), null);
        assertEquals(BaseViewModel.EmptyState.NO_INTERNET, valueOf(new RoomAvailabilityOverviewViewModel().getScreenState()));
    }
}
