/*
 * Shows the four-dot passcode entry screen and carries out what its view model asks for.
 * onViewCreated gets the activity-scoped settings view model, makes the input numeric and
 * registers observers. It then passes the mode from the "passCode" argument to the view model. The
 * view model's events show or hide the keyboard, colour the dots and shake them on a wrong code.
 * After a save or removal, it reports to the settings view model whether a code is now stored.
 */
package com.velsazo.mijnstucommapp.controller.screens.passcode.passcode_crud;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProvider;

import com.velsazo.rocwestbrabant.R;

import app.binding.PasscodeFragmentBinding;

import app.util.PassCodeUtils;
import app.util.ViewUtils;

import app.base.BaseFragment;

import settings.SettingsSharedViewModel;

public class PassCodeFragment extends BaseFragment<PasscodeFragmentBinding, PassCodeViewModel> {

    private SettingsSharedViewModel sharedViewModel;

    @Override
    protected int getLayoutId() {
        return R.layout.passcode_fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen reopens the keyboard by way of the view model's focus event.
        viewModel.requestCodeFocus();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The keyboard is hidden when the screen stops being visible.
        viewModel.hideKeyboardEvent.call();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() != null) {
            // Scoped to the activity, so the settings screen sees the passcode state reported
            // here; without an activity it stays null.
            sharedViewModel = new ViewModelProvider(getActivity()).get(SettingsSharedViewModel.class);
        }

        ViewUtils.setupTouchToHideKeyboard(binding.rootLayout, getActivity());
        binding.setSharedViewModel(sharedViewModel);
        // Digits only, in line with the numeric check the view model makes on each change.
        binding.passCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        observeViewModel();
        // Runs after the observers are registered; it sets the view model's mode and first step.
        readPassCodeArgument();
    }

    private void updatePassCodeState() {
        // Called on success, so after a save this reports true and after a removal false.
        sharedViewModel.updatePassCodeState(PassCodeUtils.hasPassCode());
    }

    private void resetDots() {
        // Expects exactly four dot children, one per digit.
        for (int codeDigit = 0; codeDigit < 4; codeDigit++) {
            ((ImageView) binding.passCodeDots.getChildAt(codeDigit))
                    .setImageResource(R.drawable.ic_pass_code_circle_grey);
        }
        // Emptying the hidden field lets the next entry start again from the first dot.
        binding.passCodeInput.setText("");
    }

    private void updateDots(int filledCount) {
        for (int codeDigit = 0; codeDigit < 4; codeDigit++) {
            ImageView imageView = (ImageView) binding.passCodeDots.getChildAt(codeDigit);
            // With filledCount = 2 the first two dots are blue and the other two grey.
            if (codeDigit < filledCount) {
                imageView.setImageResource(R.drawable.ic_pass_code_circle_blue);
            } else {
                imageView.setImageResource(R.drawable.ic_pass_code_circle_grey);
            }
        }
    }

    private void onFocusRequested(Object e) {
        showKeyboard();
    }

    private void onDotsReset(Object e) {
        resetDots();
    }

    private void onPassCodeSaved(Object e) {
        updatePassCodeState();
    }

    private void onShakeRequested(Object e) {
        shakeDots();
    }

    private void readPassCodeArgument() {
        if (getArguments() != null && getArguments().containsKey("passCode")) {
            // The mode arrives as a Serializable under the "passCode" key; without it the view
            // model has no mode, and full codes only clear the dots.
            final PassCodeMode passCodeAction = (PassCodeMode) getArguments().getSerializable("passCode");
            viewModel.setPassCodeAction(passCodeAction);
        }
    }

    private void observeViewModel() {
        // Observers are tied to the view lifecycle, so they stop when the view is destroyed.
        viewModel.focusEvent.observe(getViewLifecycleOwner(), this::onFocusRequested);
        viewModel.filledDigits.observe(getViewLifecycleOwner(), this::updateDots);
        viewModel.resetDotsEvent.observe(getViewLifecycleOwner(), this::onDotsReset);
        viewModel.successEvent.observe(getViewLifecycleOwner(), this::onPassCodeSaved);
        viewModel.wrongCodeEvent.observe(getViewLifecycleOwner(), this::onShakeRequested);
    }

    private void showKeyboard() {
        binding.passCodeInput.requestFocus();
        if (getContext() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.showSoftInput(binding.passCodeInput, InputMethodManager.SHOW_FORCED);
            }
        }
    }

    private void shakeDots() {
        // Only the dots row shakes, to show a wrong or mismatched code.
        Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
        binding.passCodeDots.startAnimation(shake);
    }
}
