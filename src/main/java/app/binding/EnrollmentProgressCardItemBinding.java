/*
 * Abstract data binding for the dashboard enrollment progress card. It holds the pie chart, root
 * layout, title text and value text found in the inflated card layout. It also declares setters
 * for three bound variables: the callback, the enrollment progress model and the dashboard view
 * model. Callers get an instance from one of the inflate overloads and then pass data in through
 * those setters, which a concrete subclass implements.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.velsazo.mijnstucommapp.controller.screens.dashboard.DashboardViewModel;
import com.velsazo.mijnstucommapp.controller.screens.dashboard.viewholders.EnrollmentProgressPieChart;
import com.velsazo.mijnstucommapp.models.registration.EnrollmentProgress;
import com.velsazo.rocwestbrabant.R;

import app.dashboard.EnrollmentProgressCallback;

public abstract class EnrollmentProgressCardItemBinding extends ViewDataBinding {
  @NonNull
  public final EnrollmentProgressPieChart pieChart;

  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView valueText;

  /**
   * Values of the three bound variables, kept here so a subclass's setters can store them; each
   * stays null until its setter is called.
   */
  protected EnrollmentProgressCallback callback;

  protected EnrollmentProgress enrollmentProgress;

  protected DashboardViewModel viewModel;

  protected EnrollmentProgressCardItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, EnrollmentProgressPieChart pieChart, ImageView profilePic,
      LinearLayout rootLayout, RelativeLayout swingView, TextView titleText, TextView valueText) {
    // The base constructor gets the binding component, the root view and the count of observed
    // local fields before the view references are kept.
    super(_bindingComponent, _root, _localFieldCount);
    this.pieChart = pieChart;
    this.rootLayout = rootLayout;
    this.titleText = titleText;
    this.valueText = valueText;
  }

  @NonNull
  public static EnrollmentProgressCardItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the library's default binding component, so this overload behaves exactly like the
    // four-argument one given that component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static EnrollmentProgressCardItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the card layout. When attachToRoot is true the new view is added to root; otherwise
    // root may be null or only supply layout parameters.
    return ViewDataBinding.<EnrollmentProgressCardItemBinding>inflateInternal(inflater, R.layout.dashboard_enrollment_progress_card_item_layout, root, attachToRoot, component);
  }

  public abstract void setCallback(@Nullable EnrollmentProgressCallback callback);

  public abstract void setEnrollmentProgress(@Nullable EnrollmentProgress enrollmentProgress);

  public abstract void setViewModel(@Nullable DashboardViewModel viewModel);
}
