/*
 * Declares the views of a timetable event row and the two bound values, leaving how they are set
 * and displayed to a subclass. The constructor takes every view from the subclass and passes the
 * binding component, root and local field count to ViewDataBinding.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.velsazo.mijnstucommapp.models.timetable.TimetableEvent;

import app.timetable.TimetableEventActions;

/**
 * Base binding for the timetable event row (timetable_event_item): its views and the two bound
 * variables, the event and the actions of the screen that shows it.
 */
public abstract class TimetableEventItemBindingBase extends ViewDataBinding {
  @NonNull public final TextView locationText;
  @NonNull public final TextView extraText;
  @NonNull public final ImageView dotImage;
  @NonNull public final TextView endTimeText;
  @NonNull public final TextView highlightBar;
  @NonNull public final ConstraintLayout rootLayout;
  @NonNull public final TextView timeSpacer;
  @NonNull public final TextView startTimeText;
  @NonNull public final TextView statusText;
  @NonNull public final TextView bottomText;
  @NonNull public final TextView nameText;

  /**
   * Holds the event given through setEvent, which the subclass reads when it binds.
   */
  protected TimetableEvent mTimetableEvent;

  /**
   * Typed as TimetableEventActions, so any screen that implements that interface can act as the
   * row's view model.
   */
  protected TimetableEventActions mViewModel;

  protected TimetableEventItemBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      TextView locationText, TextView extraText, ImageView dotImage, TextView endTimeText,
      TextView highlightBar, ConstraintLayout rootLayout, TextView timeSpacer, TextView startTimeText,
      TextView statusText, TextView bottomText, TextView nameText) {
    // The local field count belongs to the subclass, which decides what it observes.
    super(_bindingComponent, _root, _localFieldCount);
    this.locationText = locationText;
    this.extraText = extraText;
    this.dotImage = dotImage;
    this.endTimeText = endTimeText;
    this.highlightBar = highlightBar;
    this.rootLayout = rootLayout;
    this.timeSpacer = timeSpacer;
    this.startTimeText = startTimeText;
    this.statusText = statusText;
    this.bottomText = bottomText;
    this.nameText = nameText;
  }

  /**
   * Each subclass decides how the event is stored and when the row is rebound.
   */
  public abstract void setEvent(@Nullable TimetableEvent event);

  /**
   * Supplies the actions object that the row's views call back into.
   */
  public abstract void setViewModel(@Nullable TimetableEventActions viewModel);
}
