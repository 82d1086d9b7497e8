/*
 * Checks MyBuddyViewModel's rules without a screen or a server. A Buddy built from a sparse
 * BuddyProfile is handed to showBuddy. Then the avatar text, the LiveData behind the detail rows
 * and contact buttons, and the WhatsApp link carried by each started activity are read back.
 */
package com.velsazo.mijnstucommapp.controller.screens.buddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.amulyakhare.textdrawable.TextDrawable;
import com.velsazo.mijnstucommapp.controller.screens.buddy.beginner.mybuddy.MyBuddyViewModel;
import com.velsazo.mijnstucommapp.models.buddy.Buddy;
import com.velsazo.mijnstucommapp.models.buddy.BuddyProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A buddy who filled in only a name, a blank hobby and a number: initials from the capitals, no detail rows, no e-mail
 * button, and WhatsApp with the number in international form.
 */
@RunWith(RobolectricTestRunner.class)
public class MyBuddyRulesTest {

    /**
     * observeForever makes the LiveData active, so values derived from other sources are computed.
     * Idling the main looper runs any posted update before getValue reads it.
     */
    private static <T> T valueOf(LiveData<T> liveData) {
        liveData.observeForever(value -> { });
        shadowOf(Looper.getMainLooper()).idle();
        return liveData.getValue();
    }

    @Test
    public void emptyFieldsGiveNoRowsOrButtonAndWhatsAppGetsTheCountryCode() {
        BuddyProfile profile = new BuddyProfile();
        profile.setName("Mo El Amrani");
        profile.setHobbies("  ");
        profile.setTelephone("0622222222");
        Buddy buddy = new Buddy(12, profile);
        MyBuddyViewModel viewModel = new MyBuddyViewModel();
        viewModel.showBuddy(buddy);

        // "Mo El Amrani" gives one letter per capitalised word: M, E and A.
        assertEquals("MEA", ((TextDrawable) viewModel.getProfileDrawable(buddy)).getText());
        // A blank hobby ("  ") counts as empty, just like the fields never set, so no row is made.
        assertTrue(valueOf(viewModel.getDetailItems()).isEmpty());
        assertFalse(valueOf(viewModel.hasEmailLiveData()));
        assertTrue(valueOf(viewModel.hasTelephoneLiveData()));
        viewModel.openWhatsApp(buddy);
        // "0622222222" loses its leading 0 and gains 31, giving 31622222222.
        assertEquals("https://wa.me/31622222222",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // A number already in international form keeps its zeros.
        profile.setTelephone("31620222222");
        viewModel.openWhatsApp(buddy);
        assertEquals("https://wa.me/31620222222",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }
}
