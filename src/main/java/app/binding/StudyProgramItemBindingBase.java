/*
 * Abstract base for a dropdown row binding: it holds the check image and name views, plus the
 * study program, view model and selection flag that a subclass binds into them.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.velsazo.mijnstucommapp.controller.screens.studyprogress.detail.StudyProgressDetailViewModel;
import com.velsazo.mijnstucommapp.models.studyprogress.StudyProgram;

/**
 * Base binding for the study program row of the detail screen's dropdown
 * (studyprogress_detail_dropdown_dialog_list_item): its views and the three bound variables.
 */
public abstract class StudyProgramItemBindingBase extends ViewDataBinding {
  @NonNull public final ImageView checkImage;
  @NonNull public final TextView nameText;

  protected StudyProgram mStudyProgram;

  protected StudyProgressDetailViewModel mViewModel;

  /**
   * A Boolean rather than a boolean, so it can be null until the subclass sets it.
   */
  protected Boolean mIsSelected;

  /**
   * The subclass passes in the views it found and the number of observer slots it needs; that
   * count goes straight to ViewDataBinding.
   */
  protected StudyProgramItemBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView checkImage, TextView nameText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.checkImage = checkImage;
    this.nameText = nameText;
  }
}
