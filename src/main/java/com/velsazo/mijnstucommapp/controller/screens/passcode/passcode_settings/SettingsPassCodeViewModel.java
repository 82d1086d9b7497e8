/*
 * Turns changes to the settings switch into navigation to the pin setup or removal screens and
 * into the stored fingerprint flag. passCodeEnabled starts from that stored flag. Switching on
 * opens pin creation only when no pin is stored. Switching off opens removal when a pin is stored
 * and always clears the flag. Each toggle is logged with the state chosen, and editing opens the
 * pin screen only when a pin exists.
 */
package com.velsazo.mijnstucommapp.controller.screens.passcode.passcode_settings;

import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;

import com.velsazo.mijnstucommapp.controller.screens.passcode.passcode_crud.PassCodeMode;
import com.velsazo.rocwestbrabant.R;

import app.util.PassCodeUtils;

import app.base.BaseViewModel;

public class SettingsPassCodeViewModel extends BaseViewModel {
    public final MutableLiveData<Boolean> passCodeEnabled = new MutableLiveData<>();

    public SettingsPassCodeViewModel() {
        passCodeEnabled.setValue(PassCodeUtils.isFingerPrintEnabled());
    }

    private void disablePassCode() {
        PassCodeUtils.disableFingerPrint();
        passCodeEnabled.setValue(false);
    }

    private void enablePassCode() {
        PassCodeUtils.enableFingerPrint();
        passCodeEnabled.setValue(true);
    }

    /**
     * The flag is cleared straight away, even while the removal screen that navigate opened is
     * still pending.
     */
    private void removePassCode() {
        if (PassCodeUtils.hasPassCode()) {
            navigate(R.id.action_PasscodeSettings_to_Passcode, false,
                    "passCode", PassCodeMode.REMOVE_PASS_CODE);
        }
        disablePassCode();
    }

    /**
     * With a pin already stored, switching on neither navigates nor changes the flag; only the
     * analytics event is logged.
     */
    private void startNewPassCode() {
        if (!PassCodeUtils.hasPassCode()) {
            navigate(R.id.action_PasscodeSettings_to_Passcode, false,
                    "passCode", PassCodeMode.NEW_PASS_CODE);
        }
    }

    public void togglePassCode(boolean on) {
        Bundle bundle = new Bundle();
        if (on) {
            bundle.putBoolean("enabled", true);
            startNewPassCode();
        } else {
            bundle.putBoolean("enabled", false);
            removePassCode();
        }

        analytics.logEvent("passcode_toggled", bundle);
    }

    public void editPassCode() {
        if (PassCodeUtils.hasPassCode()) {
            navigate(R.id.action_PasscodeSettings_to_Passcode, false,
                    "passCode", PassCodeMode.EDIT_PASS_CODE);
        }
    }

    /**
     * Writes the flag and the LiveData directly, without opening any pin screen.
     */
    public void setPassCodeEnabled(boolean newValue) {
        if (newValue) {
            enablePassCode();
        } else {
            disablePassCode();
        }
    }
}
