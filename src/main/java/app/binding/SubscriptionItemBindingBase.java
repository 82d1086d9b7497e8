package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.velsazo.mijnstucommapp.controller.screens.timetable.settings.TimetableSettingsViewModel;
import com.velsazo.mijnstucommapp.models.timetable.Subscription;

/**
 * Base binding for the subscription row (timetable_subscription_item): its views and the two bound
 * variables, the subscription and the settings view model.
 */
public abstract class SubscriptionItemBindingBase extends ViewDataBinding {
  @NonNull public final ImageView actionIcon;
  @NonNull public final TextView nameText;

  protected Subscription mSubscription;

  protected TimetableSettingsViewModel mViewModel;

  protected SubscriptionItemBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView actionIcon, TextView nameText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionIcon = actionIcon;
    this.nameText = nameText;
  }
}
