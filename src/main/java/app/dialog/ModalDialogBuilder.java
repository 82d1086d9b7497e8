/*
 * A settings object that a caller fills and passes, serialized, to the dialog fragment, which
 * reads it through these getters. Title and description can be given as a string or as a string
 * resource. The int overloads resolve the resource at once through ResourcesUtil. The button texts
 * other than buttonText stay resource ids, where 0 means "not set". The Runnable and Consumer
 * fields are transient, so a deserialized copy has them null, and its buttons then only close the
 * dialog.
 */
package app.dialog;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import java.io.Serializable;

import app.util.ResourcesUtil;

/**
 * What ModalDialogFragment shows; it travels as the navigation argument "modal_dialog". The actions
 * are not serialized. A button shows when its text is set.
 */
public class ModalDialogBuilder implements Serializable {
    /**
     * Stored as resolved text, whichever setter filled it.
     */
    private String title;
    private String subtitle;
    private String description;
    /** Text of the positive button; when null, positiveButton is used. */
    private String buttonText;
    /**
     * When this is 0 and buttonText is null, there is no positive button.
     */
    @StringRes
    private int positiveButton;
    @StringRes
    private int negativeButton;
    /**
     * The neutral button shows only when neutralEnabled is true and this id is nonzero.
     */
    @StringRes
    private int neutralText;
    private boolean neutralEnabled;
    @DrawableRes
    private int iconRes;
    /**
     * 0 keeps the dialog's default background, so a fully transparent colour, whose value is also
     * 0, keeps it too.
     */
    @ColorInt
    private int backgroundColor;
    /**
     * Copied to the fragment's isCancelable; true unless a caller turns it off.
     */
    private boolean cancelable = true;
    /**
     * Whether a touch outside the dialog closes it; true unless a caller turns it off.
     */
    private boolean dismissOnTouch = true;
    /**
     * Not serialized, so it is null on any deserialized copy of the builder.
     */
    private transient Runnable positiveAction;
    private transient Runnable negativeAction;
    private transient Runnable neutralAction;
    /** A text field in the dialog; the positive button hands its text to onInputConfirmed. */
    private boolean inputEnabled;
    /**
     * 0 means the text field shows no hint.
     */
    @StringRes
    private int inputHint;
    /**
     * Runs after positiveAction with the field's text, only when inputEnabled is true.
     */
    private transient java.util.function.Consumer<String> onInputConfirmed;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    /**
     * Resolved at call time, so a later language change does not alter the stored title.
     */
    public void setTitle(@StringRes int title) { this.title = ResourcesUtil.getString(title); }
    public String getSubtitle() { return subtitle; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public void setDescription(@StringRes int description) { this.description = ResourcesUtil.getString(description); }
    public String getButtonText() { return buttonText; }
    public void setButtonText(String buttonText) { this.buttonText = buttonText; }
    public int getPositiveButton() { return positiveButton; }
    public void setPositiveButton(@StringRes int positiveButton) { this.positiveButton = positiveButton; }
    public int getNegativeButton() { return negativeButton; }
    public void setNegativeButton(@StringRes int negativeButton) { this.negativeButton = negativeButton; }
    public int getNeutralText() { return neutralText; }
    public void setNeutralText(@StringRes int neutralText) { this.neutralText = neutralText; }
    public boolean getNeutralEnabled() { return neutralEnabled; }
    public void setNeutralEnabled(boolean neutralEnabled) { this.neutralEnabled = neutralEnabled; }
    public int getIconRes() { return iconRes; }
    public void setIconRes(@DrawableRes int iconRes) { this.iconRes = iconRes; }
    public int getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(@ColorInt int backgroundColor) { this.backgroundColor = backgroundColor; }
    public boolean getCancelable() { return cancelable; }
    public void setCancelable(boolean cancelable) { this.cancelable = cancelable; }
    public boolean getDismissOnTouch() { return dismissOnTouch; }
    public void setDismissOnTouch(boolean dismissOnTouch) { this.dismissOnTouch = dismissOnTouch; }
    public Runnable getPositiveAction() { return positiveAction; }
    public void setPositiveAction(Runnable positiveAction) { this.positiveAction = positiveAction; }
    public Runnable getNegativeAction() { return negativeAction; }
    public void setNegativeAction(Runnable negativeAction) { this.negativeAction = negativeAction; }
    public Runnable getNeutralAction() { return neutralAction; }
    public void setNeutralAction(Runnable neutralAction) { this.neutralAction = neutralAction; }
    public boolean getInputEnabled() { return inputEnabled; }
    public void setInputEnabled(boolean inputEnabled) { this.inputEnabled = inputEnabled; }
    public int getInputHint() { return inputHint; }
    public void setInputHint(@StringRes int inputHint) { this.inputHint = inputHint; }
    public java.util.function.Consumer<String> getOnInputConfirmed() { return onInputConfirmed; }
    public void setOnInputConfirmed(java.util.function.Consumer<String> onInputConfirmed) { this.onInputConfirmed = onInputConfirmed; }
}
