/*
 * Holds the views of the buddy profile form as final public fields, plus a nullable view model
 * slot. A concrete subclass supplies setViewModel and the binding logic. The constructor only
 * passes the binding component, root and local field count to ViewDataBinding and stores each view
 * it is given, so finding the views is left to whoever calls it. Screens read the public fields
 * directly, for example the text fields, their TextInputLayout wrappers and the submit button.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.velsazo.mijnstucommapp.controller.screens.buddy.master.BuddyProfileViewModel;
import com.velsazo.mijnstucommapp.views.CustomHeader;
import com.velsazo.mijnstucommapp.views.NestedScrollViewWithTransparentHeader;

/**
 * Base binding for the buddy profile form (buddy_profile_fragment): its views and the bound view model.
 */
public abstract class BuddyProfileBinding extends ViewDataBinding {
  /**
   * The fields are public and final: each is set once in the constructor and then read directly by
   * the screen. The NonNull marks hold only if the caller passes every view.
   */
  @NonNull public final Button submitButton;
  @NonNull public final TextView disclaimerText;
  @NonNull public final LinearLayout buddyProfileContent;
  @NonNull public final CustomHeader header;
  @NonNull public final ConstraintLayout buddyProfileRoot;
  @NonNull public final Guideline guidelineEnd;
  @NonNull public final Guideline guidelineStart;
  @NonNull public final ImageView foto;
  @NonNull public final ImageView imageBg;
  @NonNull public final NestedScrollViewWithTransparentHeader nsvwthResultDetail;
  @NonNull public final TextInputEditText commentsField;
  @NonNull public final TextInputEditText educationField;
  @NonNull public final TextInputEditText emailField;
  @NonNull public final TextInputEditText hobbiesField;
  @NonNull public final TextInputEditText nameField;
  @NonNull public final TextInputEditText telephoneField;
  @NonNull public final TextInputLayout buddyProfileCommentsLayout;
  @NonNull public final TextInputLayout buddyProfileEducationLayout;
  @NonNull public final TextInputLayout buddyProfileEmailLayout;
  @NonNull public final TextInputLayout buddyProfileHobbiesLayout;
  @NonNull public final TextInputLayout buddyProfileNameLayout;
  @NonNull public final TextInputLayout buddyProfilePhoneNumberLayout;
  @NonNull public final View headerSpacer;
  @NonNull public final TextView photoLabel;

  /**
   * Nullable because it is empty until a subclass's setViewModel stores a model, and null may also
   * be stored there.
   */
  @Nullable
  protected BuddyProfileViewModel viewModel;

  /**
   * Protected, so only a subclass can build it, passing the views in parameter order.
   * _localFieldCount tells ViewDataBinding how many observer slots the subclass may register.
   */
  protected BuddyProfileBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button submitButton, TextView disclaimerText, LinearLayout buddyProfileContent, CustomHeader header,
      ConstraintLayout buddyProfileRoot, Guideline guidelineEnd, Guideline guidelineStart, ImageView foto,
      ImageView imageBg, NestedScrollViewWithTransparentHeader nsvwthResultDetail, TextInputEditText commentsField,
      TextInputEditText educationField, TextInputEditText emailField, TextInputEditText hobbiesField,
      TextInputEditText nameField, TextInputEditText telephoneField, TextInputLayout buddyProfileCommentsLayout,
      TextInputLayout buddyProfileEducationLayout, TextInputLayout buddyProfileEmailLayout,
      TextInputLayout buddyProfileHobbiesLayout, TextInputLayout buddyProfileNameLayout,
      TextInputLayout buddyProfilePhoneNumberLayout, View headerSpacer, TextView photoLabel) {
    // ViewDataBinding records the root and component here and sizes its observer table from
    // _localFieldCount.
    super(_bindingComponent, _root, _localFieldCount);
    this.submitButton = submitButton;
    this.disclaimerText = disclaimerText;
    this.buddyProfileContent = buddyProfileContent;
    this.header = header;
    this.buddyProfileRoot = buddyProfileRoot;
    this.guidelineEnd = guidelineEnd;
    this.guidelineStart = guidelineStart;
    this.foto = foto;
    this.imageBg = imageBg;
    this.nsvwthResultDetail = nsvwthResultDetail;
    this.commentsField = commentsField;
    this.educationField = educationField;
    this.emailField = emailField;
    this.hobbiesField = hobbiesField;
    this.nameField = nameField;
    this.telephoneField = telephoneField;
    this.buddyProfileCommentsLayout = buddyProfileCommentsLayout;
    this.buddyProfileEducationLayout = buddyProfileEducationLayout;
    this.buddyProfileEmailLayout = buddyProfileEmailLayout;
    this.buddyProfileHobbiesLayout = buddyProfileHobbiesLayout;
    this.buddyProfileNameLayout = buddyProfileNameLayout;
    this.buddyProfilePhoneNumberLayout = buddyProfilePhoneNumberLayout;
    this.headerSpacer = headerSpacer;
    this.photoLabel = photoLabel;
  }

  /**
   * Abstract: each subclass decides how storing the view model leads to a rebind. Null is an
   * allowed argument.
   */
  public abstract void setViewModel(@Nullable BuddyProfileViewModel viewModel);
}
