/*
 * Abstract data binding for the exam registration overview list header. It exposes the header
 * CardView and a headerText variable that a concrete subclass sets after the layout is inflated
 * through one of the inflate overloads.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.velsazo.rocwestbrabant.R;

public abstract class ExamRegistrationHeaderBinding extends ViewDataBinding {
  @NonNull
  public final CardView headerCard;

  /**
   * Text bound into the header; null until setHeaderText is called.
   */
  protected String headerText;

  protected ExamRegistrationHeaderBinding(Object _bindingComponent, View _root,
      int _localFieldCount, CardView headerCard, RelativeLayout swingView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.headerCard = headerCard;
  }

  @NonNull
  public static ExamRegistrationHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the library's default binding component and defers to the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ExamRegistrationHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the list header layout into a new binding; root may be null when attachToRoot is
    // false.
    return ViewDataBinding.<ExamRegistrationHeaderBinding>inflateInternal(inflater, R.layout.exam_registration_overview_list_header, root, attachToRoot, component);
  }

  public abstract void setHeaderText(@Nullable String headerText);
}
