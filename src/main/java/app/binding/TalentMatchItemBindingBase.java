/*
 * Holds the match row's three views and its two variables for subclasses. Subclasses implement
 * setMatch and setViewModel and decide how the fields reach the views. The constructor only stores
 * the views it is given and passes the component, root and local field count on to
 * ViewDataBinding.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.velsazo.mijnstucommapp.controller.screens.talent.overview.TalentOverviewViewModel;
import com.velsazo.mijnstucommapp.models.talent.Match;

/**
 * Base binding for the talent match row (talent_overview_list_item): its views and the two bound
 * variables, the match and the overview's view model.
 */
public abstract class TalentMatchItemBindingBase extends ViewDataBinding {
  @NonNull public final ImageView companyIcon;
  @NonNull public final TextView companyLocationText;
  @NonNull public final TextView titleText;

  /**
   * Written by the subclass setters; this class itself never reads it.
   */
  protected Match mMatch;

  protected TalentOverviewViewModel mViewModel;

  protected TalentMatchItemBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView companyIcon, TextView companyLocationText, TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.companyIcon = companyIcon;
    this.companyLocationText = companyLocationText;
    this.titleText = titleText;
  }

  /**
   * Null is allowed, so an implementation has to cope with a missing match.
   */
  public abstract void setMatch(@Nullable Match match);

  public abstract void setViewModel(@Nullable TalentOverviewViewModel viewModel);
}
