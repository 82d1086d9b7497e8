/*
 * Binds the loading, refresh and placeholder views of the notification list to the view model.
 * setVariable caches the emptyState LiveData. executeBindings registers it together with isLoading
 * and isRefreshing, and a change in any of the three rebinds every view. The loading logic is
 * written inline here, and the placeholder carries a retry button that calls the view model.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velsazo.mijnstucommapp.controller.screens.notificationcenter.NotificationCenterViewModel;
import com.velsazo.rocwestbrabant.R;

import app.base.BaseViewModel;

/**
 * Binding of notification_center_fragment (58 = NotificationCenterViewModel): the list, pull to
 * refresh and the loading spinner, and the no internet / no notifications placeholder with retry.
 */
public class NotificationCenterBinding extends ViewDataBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.srlNotificationCenter, 1);
        sViewsWithIds.put(R.id.rvNotificationCenter, 2);
        sViewsWithIds.put(R.id.pbNotificationCenter, 3);
        sViewsWithIds.put(R.id.placeholder, 4);
        sViewsWithIds.put(R.id.placeholderText, 5);
        sViewsWithIds.put(R.id.retryButton, 6);
    }

    @NonNull public final SwipeRefreshLayout srlNotificationCenter;
    @NonNull public final RecyclerView rvNotificationCenter;
    @NonNull public final ProgressBar pbNotificationCenter;
    @NonNull public final View placeholder;
    @NonNull public final TextView placeholderText;
    @NonNull public final Button retryButton;

    @Nullable
    protected NotificationCenterViewModel viewModel;
    // The view model makes a new LiveData on each call, so it is read once.
    private LiveData<BaseViewModel.EmptyState> emptyState;

    private boolean dirty = true;

    public NotificationCenterBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings returns 7 slots: the root at 0 and the six ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }

    private NotificationCenterBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 observable slots, for the registrations 0 to 2 in executeBindings.
        super(bindingComponent, root, 3);
        this.srlNotificationCenter = (SwipeRefreshLayout) bindings[1];
        this.rvNotificationCenter = (RecyclerView) bindings[2];
        this.pbNotificationCenter = (ProgressBar) bindings[3];
        this.placeholder = (View) bindings[4];
        this.placeholderText = (TextView) bindings[5];
        this.retryButton = (Button) bindings[6];
        ((View) bindings[0]).setTag(null);
        // Pull to refresh and the retry button are both forwarded directly to the view model.
        srlNotificationCenter.setOnRefreshListener(() -> viewModel.onRefresh());
        retryButton.setOnClickListener(v -> viewModel.onRetry());
        setRootTag(root);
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
        this.viewModel = (NotificationCenterViewModel) variable;
        // Fetched once per view model, so every rebind reads the same LiveData that slot 2
        // observes.
        this.emptyState = viewModel.getEmptyState();
        invalidateAll();
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // A change in any of the three registered values marks the binding dirty, and the base
        // class schedules a rebind.
        dirty = true;
        return true;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        final NotificationCenterViewModel vm = viewModel;
        if (vm == null) {
            return;
        }
        updateLiveDataRegistration(0, vm.isLoading);
        updateLiveDataRegistration(1, vm.isRefreshing);
        updateLiveDataRegistration(2, emptyState);
        // A missing value counts as false.
        final boolean loading = Boolean.TRUE.equals(vm.isLoading.getValue());
        final boolean refreshing = Boolean.TRUE.equals(vm.isRefreshing.getValue());
        // Loading and refreshing together show the pull indicator, while loading alone shows the
        // progress bar. For example, loading true with refreshing false turns the pull indicator
        // off and shows the bar. Loading false hides both.
        srlNotificationCenter.setRefreshing(loading && refreshing);
        pbNotificationCenter.setVisibility(loading && !refreshing ? View.VISIBLE : View.GONE);
        // A view with an animation is drawn even when gone, so the spinning stops while hidden.
        if (pbNotificationCenter.getVisibility() == View.GONE) {
            pbNotificationCenter.clearAnimation();
        } else if (pbNotificationCenter.getAnimation() == null) {
            pbNotificationCenter.startAnimation(AnimationUtils.loadAnimation(pbNotificationCenter.getContext(), R.anim.progress_bar_animation));
        }
        final BaseViewModel.EmptyState state = emptyState.getValue();
        // Hidden while loading, when no state is set, or for DONT_SHOW. Shown for any other state.
        placeholder.setVisibility(state == null || state == BaseViewModel.EmptyState.DONT_SHOW || loading ? View.GONE : View.VISIBLE);
        // NO_INTERNET selects the no-connection text. Any other state, null included, selects the
        // empty text. The text is set even while the placeholder is hidden.
        placeholderText.setText(state == BaseViewModel.EmptyState.NO_INTERNET ? R.string.no_internet_available : R.string.notification_center_empty);
    }
}
