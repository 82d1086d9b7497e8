/*
 * Checks the passcode view model's create, change and remove flows and PassCodeUtils' lock
 * decision, with no screen involved. Each test builds a fresh PassCodeViewModel through screen(),
 * passes whole codes to onPassCodeChanged, and reads the feedback string id, the error flag and
 * the filled digit count from its LiveData. The outcome is checked through PassCodeUtils, which
 * holds the stored code between calls. The lock test fixes the Joda clock, and resetClock puts the
 * system clock back after every test.
 */
package com.velsazo.mijnstucommapp.controller.screens.passcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;

import com.velsazo.mijnstucommapp.CoreStartTest;
import com.velsazo.mijnstucommapp.controller.screens.passcode.passcode_crud.PassCodeMode;
import com.velsazo.mijnstucommapp.controller.screens.passcode.passcode_crud.PassCodeViewModel;
import com.velsazo.rocwestbrabant.R;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.PassCodeUtils;

/**
 * The steps of creating, changing and removing a passcode, and when a left app locks.
 */
@RunWith(RobolectricTestRunner.class)
public class PassCodeRulesTest {

    @After
    public void resetClock() {
        // Without this, a clock fixed by the lock test would stay frozen for any test run after
        // it.
        DateTimeUtils.setCurrentMillisSystem();
    }

    private static PassCodeViewModel screen(PassCodeMode mode) {
        PassCodeViewModel viewModel = new PassCodeViewModel();
        // An observer is attached before the mode is set, so the feedback LiveData is already
        // observed when the mode's first prompt is posted.
        viewModel.getFeedbackText().observeForever(id -> { });
        viewModel.setPassCodeAction(mode);
        return viewModel;
    }

    private static int feedback(PassCodeViewModel viewModel) {
        LiveData<Integer> text = viewModel.getFeedbackText();
        // Each read adds another no-op observer, and these stay for the whole test. The value is
        // only read while the LiveData is observed.
        text.observeForever(id -> { });
        return text.getValue();
    }

    @Test
    public void creatingAsksTwiceAndAMismatchStartsAgain() {
        PassCodeViewModel viewModel = screen(PassCodeMode.NEW_PASS_CODE);
        // The first 1234 only moves on to the verify prompt; nothing is stored yet.
        viewModel.onPassCodeChanged("1234");
        assertEquals(R.string.pass_code_feedback_verify, feedback(viewModel));
        // 1243 does not match 1234, so the error shows, the prompt goes back to the first step,
        // and no code is saved.
        viewModel.onPassCodeChanged("1243");
        assertTrue(viewModel.errorVisible.getValue());
        assertEquals(R.string.pass_code_feedback, feedback(viewModel));
        assertFalse(PassCodeUtils.hasPassCode());
        // After a mismatch a new pair is asked for, so 1111 entered twice is what gets stored.
        viewModel.onPassCodeChanged("1111");
        viewModel.onPassCodeChanged("1111");
        assertTrue(PassCodeUtils.checkPassCode("1111"));
        // Digits only: other text changes nothing.
        viewModel.onPassCodeChanged("12a4");
        // The count is still 4 from the last 1111, which shows that 12a4 was ignored.
        assertEquals(Integer.valueOf(4), viewModel.filledDigits.getValue());
    }

    @Test
    public void changingRefusesAWrongOldCodeAndConfirmsTheNewOne() {
        PassCodeUtils.setPassCode("1111");
        PassCodeViewModel viewModel = screen(PassCodeMode.EDIT_PASS_CODE);
        // 2222 is not the stored 1111, so the old code is asked for again.
        viewModel.onPassCodeChanged("2222");
        assertTrue(viewModel.errorVisible.getValue());
        assertEquals(R.string.pass_code_old_code, feedback(viewModel));
        viewModel.onPassCodeChanged("1111");
        assertEquals(R.string.pass_code_feedback_new, feedback(viewModel));
        viewModel.onPassCodeChanged("2222");
        viewModel.onPassCodeChanged("2222");
        assertTrue(PassCodeUtils.checkPassCode("2222"));
        // Confirming the new code posts a bundle whose navigation_screen is the action to the
        // modal dialog.
        assertEquals(R.id.action_Passcode_to_ModalDialog, viewModel.navigationBundle.getValue().getInt("navigation_screen"));
    }

    @Test
    public void removingNeedsTheCurrentCode() {
        PassCodeUtils.setPassCode("1111");
        PassCodeViewModel viewModel = screen(PassCodeMode.REMOVE_PASS_CODE);
        viewModel.onPassCodeChanged("2222");
        assertTrue(viewModel.errorVisible.getValue());
        assertTrue(PassCodeUtils.hasPassCode());
        viewModel.onPassCodeChanged("1111");
        assertFalse(PassCodeUtils.hasPassCode());
    }

    @Test
    public void aLeftAppLocksOnlyAfterTheWholeTimerAndOnlyWithAPassCode() {
        // Sets a 300 s timer, which is 300000 ms in the times below.
        CoreStartTest.storeConfig("{\"settings_menu\": {\"name\": \"settings_menu\", \"settings\": {\"seconds_before_reset_timer\": 300}}}");
        DateTimeUtils.setCurrentMillisFixed(1_000_000_000L);
        PassCodeUtils.saveAppLeftTime();
        PassCodeUtils.lockApp();
        DateTimeUtils.setCurrentMillisFixed(1_000_000_000L + 400_000);
        // 400000 ms is well past the timer, yet there is no lock because no passcode is set.
        assertFalse(PassCodeUtils.shouldLockApp());
        PassCodeUtils.setPassCode("1111");
        DateTimeUtils.setCurrentMillisFixed(1_000_000_000L);
        PassCodeUtils.saveAppLeftTime();
        PassCodeUtils.lockApp();
        DateTimeUtils.setCurrentMillisFixed(1_000_000_000L + 300_000);
        // At exactly 300000 ms the app is still open; at 301000 it locks. Only time strictly
        // beyond the timer counts.
        assertFalse(PassCodeUtils.shouldLockApp());
        DateTimeUtils.setCurrentMillisFixed(1_000_000_000L + 301_000);
        assertTrue(PassCodeUtils.shouldLockApp());
        PassCodeUtils.unlockApp();
        assertFalse(PassCodeUtils.shouldLockApp());
    }
}
