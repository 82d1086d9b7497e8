/*
 * Runs the four-digit passcode flows as a step machine, with the step held in codeStep and the
 * mode in passCodeAction. setPassCodeAction picks the first step. A new code goes from NEW_CODE to
 * REPEAT_CODE, an edit checks OLD_CODE before those two, and removal uses ENTER_CODE. Each text
 * change arrives in onPassCodeChanged, which counts digits and hands a full code to onCodeEntered
 * for the current mode and step. Results reach the fragment as one-shot events and the layout
 * through texts mapped from the step; without a mode set first, full codes only clear the dots.
 */
package com.velsazo.mijnstucommapp.controller.screens.passcode.passcode_crud;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.velsazo.rocwestbrabant.R;

import app.util.PassCodeUtils;
import app.util.IntegerChecker;

import app.livedata.SingleLiveEvent;

import app.base.BaseViewModel;

import app.dialog.ModalDialogBuilder;

public class PassCodeViewModel extends BaseViewModel {

    /**
     * Current step of the flow; the texts from getErrorDescription and getFeedbackText follow it.
     */
    private final MediatorLiveData<CodeStep> codeStep = new MediatorLiveData<>();
    private final MediatorLiveData<PassCodeMode> passCodeAction = new MediatorLiveData<>();

    // ── LiveData exposés au fragment ────────────────────────────────────────

    /** Nombre de chiffres actuellement saisis (0–4). */
    public final MutableLiveData<Integer> filledDigits = new MutableLiveData<>();

    /** Déclenche l'animation shake sur les dots quand le code est incorrect. */
    public final SingleLiveEvent<Object> wrongCodeEvent = new SingleLiveEvent<>();

    /** Demande au fragment de forcer le clavier et de donner le focus à l'EditText. */
    public final SingleLiveEvent<Object> focusEvent = new SingleLiveEvent<>();

    /** Signale au fragment que le code a été enregistré ou supprimé. */
    public final SingleLiveEvent<Object> successEvent = new SingleLiveEvent<>();

    /** Remet à zéro les dots et vide le champ de texte. */
    public final SingleLiveEvent<Object> resetDotsEvent = new SingleLiveEvent<>();

    /** Contrôle la visibilité du message d'erreur (TextView). Réinitialisé à chaque code complet saisi. */
    public final SingleLiveEvent<Boolean> errorVisible = new SingleLiveEvent<>();

    /**
     * First entry of a new code, kept until the repeat entry is compared with it.
     */
    private String currentCode = "";

    public void setPassCodeAction(PassCodeMode passCodeAction) {
        if (passCodeAction == null) {
            final String errorMessage = tag + "onPassCodeIntentReceived: passCodeAction is null! Should never happen!";
            logger.logError(errorMessage, new NullPointerException(errorMessage));
        } else {
            // The mode is set before the step, so the feedback text mapped from the step reads the
            // new mode.
            this.passCodeAction.setValue(passCodeAction);
            setInitialState(passCodeAction);
        }
    }

    /**
     * Appelé à chaque changement du champ de texte caché (digit saisi ou supprimé).
     * Met à jour les dots et soumet automatiquement à 4 digits.
     */
    public void onPassCodeChanged(CharSequence s) {
        // Text containing a non-digit is ignored: "12" gives 2 filled dots, and "1234" gives 4 and
        // submits.
        if (IntegerChecker.isInteger(s.toString()) || s.toString().equals("")) {
            filledDigits.setValue(s.length());

            if (s.length() == 4) {
                onCodeEntered(s.toString());
            }
        }
    }

    /** Demande au Fragment de lancer requestFocus() + showKeyboard(). */
    public void requestCodeFocus() {
        focusEvent.call();
    }

    /**
     * Appelé peu après la saisie d'un code complet : remet les dots à zéro
     * et vide le champ de texte.
     */
    private void clearDots() {
        filledDigits.setValue(0);
        resetDotsEvent.call();
    }

    private void onCodeEntered(final String passCode) {
        // Any earlier error is hidden before the new code is judged.
        errorVisible.setValue(false);

        // Without a mode or a step no code is checked, but the dots are still cleared below.
        if (passCodeAction.getValue() != null && codeStep.getValue() != null) {
            switch (passCodeAction.getValue()) {
                case NEW_PASS_CODE:
                    handleNewPassCode(passCode);
                    break;
                case EDIT_PASS_CODE:
                    handleEditPassCode(passCode);
                    break;
                case REMOVE_PASS_CODE:
                    handleRemovePassCode(passCode);
                    break;
            }
        }

        // Petit délai pour laisser l'utilisateur voir le 4ème dot bleu
        new Handler(Looper.getMainLooper()).postDelayed(this::clearDots, 200);
    }

    private void handleNewPassCode(String passCode) {
        if (codeStep.getValue() != null) {
            switch (codeStep.getValue()) {
                case NEW_CODE:
                    // The first entry is only stored; the repeat step compares against it.
                    currentCode = passCode;
                    codeStep.setValue(CodeStep.REPEAT_CODE);
                    break;
                case REPEAT_CODE:
                    setPassCode(passCode);
                    break;
            }
        }
    }

    private void handleEditPassCode(String passCode) {
        if (codeStep.getValue() != null) {
            switch (codeStep.getValue()) {
                case NEW_CODE:
                    currentCode = passCode;
                    codeStep.setValue(CodeStep.REPEAT_CODE);
                    break;
                case REPEAT_CODE:
                    setPassCode(passCode);
                    break;
                // Edits start here: the stored code must match before a new one is asked for.
                case OLD_CODE:
                    checkOldCode(passCode);
                    break;
            }
        }
    }

    private void handleRemovePassCode(String passCode) {
        if (codeStep.getValue() == CodeStep.ENTER_CODE) {
            checkRemoveCode(passCode);
        }
        if (codeStep.getValue() == CodeStep.ENTER_CODE && PassCodeUtils.checkPassCode(passCode)) {
            removeCodeSuccess();
        }
    }

    private void checkOldCode(String currentCode) {
        // The parameter is the typed code, not the currentCode field.
        if (PassCodeUtils.checkPassCode(currentCode)) {
            codeStep.setValue(CodeStep.NEW_CODE);
        } else {
            showMismatch();
        }
    }

    private void setPassCode(String newCode) {
        // On a match the code is stored; an edit then shows a dialog, while a new code goes
        // straight back.
        if (PassCodeUtils.comparePassCodes(this.currentCode, newCode)) {
            hideKeyboardEvent.call();
            PassCodeUtils.setPassCode(newCode);
            successEvent.call();

            if (passCodeAction.getValue() == PassCodeMode.EDIT_PASS_CODE) {
                finishEdit();
            } else {
                navigateBackEvent.call();
            }
        } else {
            // On a mismatch the whole new code must be entered again, and the error text for
            // NEW_CODE says the codes did not match.
            codeStep.setValue(CodeStep.NEW_CODE);
            showMismatch();
        }
    }

    private void finishEdit() {
        hideKeyboardEvent.call();
        showEditSuccessDialog();
    }

    private void removeCodeSuccess() {
        hideKeyboardEvent.call();
        // Removal clears the stored code, tells the fragment, then goes back.
        PassCodeUtils.clearPassCode();
        successEvent.call();
        super.onBackPressed();
    }

    private void checkRemoveCode(String oldCode) {
        if (PassCodeUtils.checkPassCode(oldCode)) {
            removeCodeSuccess();
        } else {
            showMismatch();
        }
    }

    private void setInitialState(PassCodeMode action) {
        switch (action) {
            case NEW_PASS_CODE:
                codeStep.setValue(CodeStep.NEW_CODE);
                break;
            case EDIT_PASS_CODE:
                codeStep.setValue(CodeStep.OLD_CODE);
                break;
            case REMOVE_PASS_CODE:
                codeStep.setValue(CodeStep.ENTER_CODE);
                break;
        }
    }

    private void showEditSuccessDialog() {
        ModalDialogBuilder builder = new ModalDialogBuilder();
        builder.setTitle(R.string.pass_code_edit_passcode_success_dialog_title);
        builder.setDescription(R.string.pass_code_edit_passcode_success_dialog_description);
        builder.setPositiveButton(R.string.dialog_ok);
        // Pressing OK on the dialog runs finishAfterDialog.
        builder.setPositiveAction(this::finishAfterDialog);

        navigate(
                R.id.action_Passcode_to_ModalDialog,
                false,
                "modal_dialog",
                builder
        );
    }

    /**
     * Émet le signal d'erreur : affiche le message texte et déclenche le shake.
     */
    private void showMismatch() {
        errorVisible.setValue(true);
        wrongCodeEvent.call();       // déclenche le shake
    }

    private void finishAfterDialog() {
        // Back is sent twice, as after navigate the dialog sits above this screen.
        hideKeyboardEvent.call();
        navigateBackEvent.call();
        navigateBackEvent.call();
    }

    public LiveData<Integer> getErrorDescription() {
        // In NEW_CODE the error can only follow a failed repeat, so it gets the not-matching text;
        // the other steps show the wrong-code text.
        return Transformations.map(
                codeStep,
                code -> code == CodeStep.NEW_CODE ?
                        R.string.pass_code_not_matching_highlight_description :
                        R.string.pass_code_wrong_highlight_description
        );
    }

    public LiveData<Integer> getFeedbackText() {
        return Transformations.map(
                codeStep,
                code -> {
                    // The mode picks between first-time and replacement wording for the same step.
                    final PassCodeMode action = passCodeAction.getValue();
                    switch (code) {
                        case ENTER_CODE:
                            return R.string.pass_code_edit_feedback_current;
                        case OLD_CODE:
                            return R.string.pass_code_old_code;
                        case NEW_CODE:
                            return action == PassCodeMode.NEW_PASS_CODE ?
                                    R.string.pass_code_feedback :
                                    R.string.pass_code_feedback_new;
                        case REPEAT_CODE:
                            return action == PassCodeMode.NEW_PASS_CODE ?
                                    R.string.pass_code_feedback_verify :
                                    R.string.pass_code_feedback_verify_new;
                    }
                    // 0 for any step not listed above.
                    return 0;
                }
        );
    }
}
