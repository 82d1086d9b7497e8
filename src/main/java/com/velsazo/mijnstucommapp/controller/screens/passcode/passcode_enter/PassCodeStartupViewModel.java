/*
 * Keeps the lock screen's state: the length of the typed pin, whether the card is visible, and
 * one-shot events that the activity turns into a shake, a clear, the keyboard and a finish. Text
 * from the input arrives through onPassCodeInput, and at four digits the pin is checked. A match
 * unlocks the app, navigates to Main and fires the success event. A mismatch sets the error state
 * and shakes, and 200 ms later clears the entry. Back presses hide the card and are refused while
 * the app must stay locked.
 */
package com.velsazo.mijnstucommapp.controller.screens.passcode.passcode_enter;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.velsazo.rocwestbrabant.R;

import app.util.PassCodeUtils;
import app.util.IntegerChecker;

import app.livedata.SingleLiveEvent;

import app.base.BaseViewModel;

import app.dialog.ModalDialogBuilder;

public class PassCodeStartupViewModel extends BaseViewModel {

    public final MutableLiveData<Integer> passCodeLength = new MutableLiveData<>();
    public final SingleLiveEvent<Object> shakeEvent = new SingleLiveEvent<>();
    public final SingleLiveEvent<Object> loginSuccessEvent = new SingleLiveEvent<>();
    public final SingleLiveEvent<Boolean> errorState = new SingleLiveEvent<>();
    public final SingleLiveEvent<Object> showKeyboardEvent = new SingleLiveEvent<>();
    public final SingleLiveEvent<Boolean> cardVisible = new SingleLiveEvent<>();
    public final SingleLiveEvent<Object> clearEvent = new SingleLiveEvent<>();

    /**
     * The card starts visible and no error is shown until a wrong pin arrives.
     */
    public PassCodeStartupViewModel() {
        errorState.setValue(false);
        cardVisible.setValue(true);
    }

    private void checkPassCode(String passCode) {
        boolean validPassCode = PassCodeUtils.checkPassCode(passCode);

        if (validPassCode) {
            onPassCodeAccepted();
        } else {
            onWrongPassCode();
        }
    }

    private void onWrongPassCode() {
        errorState.setValue(true);
        shakeEvent.call();
        // The main-looper Handler keeps the later setValue on the main thread, and the 200 ms
        // delay lets the shake start before the circles and input are cleared.
        new Handler(Looper.getMainLooper()).postDelayed(this::resetPassCodeEntry, 200);
    }

    private void resetPassCodeEntry() {
        passCodeLength.setValue(0);
        clearEvent.call();
    }

    /**
     * Also called by the activity's biometric callback; the app is unlocked before navigation and
     * the events fire.
     */
    public void onPassCodeAccepted() {
        PassCodeUtils.unlockApp();
        navigate(R.id.Main);
        hideKeyboardEvent.call();
        loginSuccessEvent.call();
    }

    public void showLogoutDialog() {
        final ModalDialogBuilder modalDialog = new ModalDialogBuilder();
        modalDialog.setTitle(R.string.pass_code_logout_dialog_title);
        modalDialog.setDescription(R.string.pass_code_logout_dialog_description);
        modalDialog.setPositiveButton(R.string.dialog_ok);
        modalDialog.setPositiveAction(this::onLogoutConfirmed);
        modalDialog.setNegativeButton(R.string.dialog_cancel);
        modalDialog.setCancelable(false);
        navigate(R.id.ModalDialog, false, "modal_dialog", modalDialog);
    }

    public void onPassCodeInput(CharSequence text) {
        // Only digits or an empty string update the length, so "12a" is ignored while "" resets it
        // to 0; only a length of exactly 4 triggers the check.
        if (IntegerChecker.isInteger(text.toString()) || text.toString().equals("")) {
            passCodeLength.setValue(text.length());
            if (text.length() == 4) {
                checkPassCode(text.toString());
            }
        }
    }

    public void showCardAndKeyboard() {
        cardVisible.setValue(true);
        showKeyboardEvent.call();
    }

    public void hideCard() {
        cardVisible.setValue(false);
        hideKeyboardEvent.call();
    }

    /**
     * Returns the fingerprint setting rather than whether a pin is stored.
     */
    public boolean hasPassCode() {
        return PassCodeUtils.isFingerPrintEnabled();
    }

    @Override
    public void onBackPressed() {
        cardVisible.setValue(false);

        // The card is hidden in both branches, so a refused back press still slides it away while
        // showing the message.
        if (PassCodeUtils.shouldLockApp()) {
            errorMessage.setValue(R.string.pass_code_back_button_clicked);
        } else {
            super.onBackPressed();
        }
    }
}
