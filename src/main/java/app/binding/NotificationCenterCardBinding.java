/*
 * Binds one notification card. The static inflate method creates it from the card layout, the
 * caller sets the view model and the notification, and executeBindings sets the foreground's
 * content description from the view model. Nothing is observed, so the description changes only
 * when one of the two values is set again.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.velsazo.mijnstucommapp.controller.screens.notificationcenter.NotificationCenterViewModel;
import com.velsazo.mijnstucommapp.models.notifications.Notification;
import com.velsazo.rocwestbrabant.R;

/**
 * Binding of notification_center_card (one row of the notification centre): the holder fills the
 * views itself; the binding gives the card its spoken description from the view model.
 */
public class NotificationCenterCardBinding extends ViewDataBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // These are slots 1 and 2. The root is slot 0, so the mapped array has 3 entries.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.notification_center_card_foreground, 1);
        sViewsWithIds.put(R.id.card_overlay, 2);
    }

    @NonNull public final View notificationCenterCardForeground;
    @NonNull public final View cardOverlay;

    @Nullable protected NotificationCenterViewModel viewModel;
    @Nullable protected Notification notification;

    private boolean dirty = true;

    @NonNull
    public static NotificationCenterCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // DataBindingUtil inflates the card layout and returns its binding. With attachToRoot
        // true, the row is also added to root.
        return DataBindingUtil.inflate(inflater, R.layout.notification_center_card, root, attachToRoot);
    }

    public NotificationCenterCardBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private NotificationCenterCardBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 observable slots: no LiveData is registered.
        super(bindingComponent, root, 0);
        this.notificationCenterCardForeground = (View) bindings[1];
        this.cardOverlay = (View) bindings[2];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void setViewModel(@Nullable NotificationCenterViewModel viewModel) {
        // Each setter schedules a rebind. The description is built only once both values are set.
        this.viewModel = viewModel;
        invalidateAll();
    }

    public void setNotification(@Nullable Notification notification) {
        this.notification = notification;
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.viewModel != variableId) {
            return false;
        }
        // The generic variable path goes through setViewModel, so both paths store the value and
        // rebind the same way.
        setViewModel((NotificationCenterViewModel) variable);
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is registered, so no field change can arrive here.
        return false;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        // Until both the view model and the notification are set, the content description is left
        // as it was.
        if (viewModel != null && notification != null) {
            notificationCenterCardForeground.setContentDescription(viewModel.buildContentDescription(notification));
        }
    }
}
