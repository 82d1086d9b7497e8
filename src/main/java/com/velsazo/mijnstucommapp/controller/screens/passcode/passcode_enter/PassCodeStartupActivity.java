/*
 * Locks the app behind either a biometric prompt or a four-digit pin typed into a hidden input
 * field, with typing progress shown as four circles. onCreate builds the prompt and subscribes to
 * the view model's LiveData and one-shot events. On every resume the biometric prompt opens when
 * the view model reports it enabled, and otherwise the keyboard opens. A biometric error falls
 * back to the keyboard, and a biometric success takes the same view-model path as a correct pin.
 * View-model events fill the circles, slide the card, shake, clear and finish the screen, and
 * onStop hides the keyboard again.
 */
package com.velsazo.mijnstucommapp.controller.screens.passcode.passcode_enter;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.biometric.BiometricPrompt;

import com.velsazo.rocwestbrabant.R;

import app.binding.PassCodeActivityBinding;

import java.util.concurrent.Executor;

import app.util.ViewUtils;

import app.base.BaseActivity;

public class PassCodeStartupActivity extends BaseActivity<PassCodeActivityBinding, PassCodeStartupViewModel> {

    /** Set by AppLockCallbacks when the lock opens over a screen of the user's, which unlocking returns to. */
    public static final String EXTRA_RETURN_ON_UNLOCK = "return_on_unlock";

    BiometricPrompt biometricPrompt;

    BiometricPrompt.PromptInfo promptInfo;

    /**
     * Moves the card up by its own measured height plus half the card margin when visible, and
     * back to its laid-out position otherwise; for example, a 400 px card with an 8 px margin goes
     * to translationY -408 over 325 ms.
     */
    private void slideCard(boolean visible) {
        binding.passCodeCard.measure(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        float offset = binding.passCodeCard.getMeasuredHeight() + getResources().getDimension(R.dimen.vertical_margin_half_between_cards);
        float translation = visible ? -offset : 0.0F;
        binding.passCodeCard.animate().translationY(translation).setDuration(325).start();
    }

    /**
     * Expects passCodeCircles to hold at least four ImageView children, the same four that
     * fillPassCodeCircles colours.
     */
    private void clearPassCode() {
        for (int i = 0; i < 4; i++) {
            ((ImageView) binding.passCodeCircles.getChildAt(i))
                    .setImageResource(R.drawable.ic_pass_code_circle_grey);
        }
        binding.passCodeInput.setText("");
    }

    /**
     * Colours one circle per typed digit; a length of 2 turns circles 0 and 1 blue and leaves
     * circles 2 and 3 grey, and 0 greys all four.
     */
    private void fillPassCodeCircles(int passCodeLength) {
        for (int i = 0; i < 4; i++) {
            ImageView circle = (ImageView) binding.passCodeCircles.getChildAt(i);
            if (i < passCodeLength) {
                circle.setImageResource(R.drawable.ic_pass_code_circle_blue);
            } else {
                circle.setImageResource(R.drawable.ic_pass_code_circle_grey);
            }
        }
    }

    /**
     * Undoes the always-visible soft input mode that showKeyboard sets, so the window stops
     * requesting the keyboard once this screen is no longer shown.
     */
    private void restoreInputMode() {
        ViewUtils.hideKeyboard(this);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * By now the view model has already requested the Main navigation, which navigateToScreen may
     * skip, so finishing either leaves Main on top or returns to the screen underneath.
     */
    private void onUnlocked(Object unlockSucceeded) {
        finish();
    }

    private void onClearRequested(Object empty) {
        clearPassCode();
    }

    private void onKeyboardRequested(Object empty) {
        showKeyboard();
    }

    private void onShakeRequested(Object empty) {
        shakePassCode();
    }

    /**
     * The main-thread executor makes both callbacks run on the UI thread, where showKeyboard and
     * the view model's LiveData writes are allowed.
     */
    private void setupBiometricPrompt() {
        Executor executor = androidx.core.content.ContextCompat.getMainExecutor(this);
        biometricPrompt = new BiometricPrompt(PassCodeStartupActivity.this,
                executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode,
                          CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);

                // Whatever ended the prompt (a cancel, a lockout, no enrolled biometrics, no
                // hardware), show the pinpad
                onBiometricCancelled(PassCodeStartupActivity.this);
            }

            @Override
            public void onAuthenticationSucceeded(
                    BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                // Treated exactly like a correctly typed pin: unlock, navigate, hide the keyboard
                // and finish.
                viewModel.onPassCodeAccepted();
            }
        });

        promptInfo =
                new BiometricPrompt.PromptInfo.Builder()
                        .setTitle(
                                getString(R.string.fingerprint_dialog_title))
                        .setNegativeButtonText(
                                getString(android.R.string.cancel))
                        .build();
    }

    private void observeViewModel() {
        viewModel.passCodeLength.observe(
                this,
                this::fillPassCodeCircles
        );
        viewModel.loginSuccessEvent.observe(
                this,
                this::onUnlocked
        );
        viewModel.clearEvent.observe(
                this,
                this::onClearRequested
        );
        viewModel.showKeyboardEvent.observe(
                this,
                this::onKeyboardRequested
        );
        viewModel.cardVisible.observe(
                this,
                this::slideCard
        );
        viewModel.shakeEvent.observe(
                this,
                this::onShakeRequested
        );
    }

    private void authenticateWithBiometrics() {
        biometricPrompt.authenticate(promptInfo);
    }

    /**
     * The always-visible mode keeps the window asking for the keyboard, and focusing the input
     * first lets showSoftInput attach to it.
     */
    private void showKeyboard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        binding.passCodeInput.requestFocus();

        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(binding.passCodeInput, InputMethodManager.SHOW_FORCED);
        }
    }

    private void shakePassCode() {
        Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        binding.passCodeCircles.startAnimation(shakeAnimation);
    }

    /**
     * Main opens only when nothing of the user's lies under this screen; otherwise finishing returns to it.
     */
    @Override
    protected void navigateToScreen(Bundle bundle) {
        // A bundle for Main, together with the extra set to true, skips super, so only the
        // finish() from onUnlocked runs; a null bundle, any other target or a missing extra is
        // passed on unchanged.
        if (bundle == null || bundle.getInt("navigation_screen") != R.id.Main || !getIntent().getBooleanExtra(EXTRA_RETURN_ON_UNLOCK, false)) {
            super.navigateToScreen(bundle);
        }
    }

    @Override
    public void onBackPressed() {
        // Routed to the view model, which hides the card and blocks leaving while the app must
        // stay locked.
        viewModel.onBackPressed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.passcode_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupBiometricPrompt();
        observeViewModel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewModel.trackScreen(getLocalClassName(), "PassCodeStartup");

        // The view model's hasPassCode reports the fingerprint setting, so this branch decides
        // between the biometric prompt and the pinpad, not whether a pin exists.
        if (viewModel.hasPassCode()) {
            authenticateWithBiometrics();
        } else {
            showKeyboard();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        restoreInputMode();
    }

    /**
     * Static so that the anonymous prompt callback can reach the activity's private showKeyboard
     * through the instance passed in.
     */
    static void onBiometricCancelled(PassCodeStartupActivity passCodeStartupActivity) {
        passCodeStartupActivity.showKeyboard();
    }
}
