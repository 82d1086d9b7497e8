package settings;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.util.PassCodeUtils;

/**
 * Shared by the passcode screens of one activity: whether a passcode is set, which the passcode
 * settings show and the passcode screen updates once a code is saved or removed.
 */
public class SettingsSharedViewModel extends ViewModel {

    public final MutableLiveData<Boolean> passCodeSet = new MutableLiveData<>(PassCodeUtils.hasPassCode());

    public void updatePassCodeState(boolean hasPassCode) {
        passCodeSet.setValue(hasPassCode);
    }
}
