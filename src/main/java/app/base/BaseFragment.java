package app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.velsazo.mijnstucommapp.controller.screens.main_activity.MainActivity;

import java.lang.reflect.ParameterizedType;
import java.util.HashSet;
import java.util.Set;

import kotlin.Pair;

import app.binding.BR;
import app.util.LogoutHelper;
import app.util.ViewUtils;

/**
 * A {@link Fragment} as base, with data binding and a view model.
 */
public abstract class BaseFragment<B extends ViewDataBinding, V extends BaseViewModel>
        extends Fragment implements MainActivity.MainActivityHost {

    public final String tag = this.getClass().getSimpleName();

    protected B binding;
    protected V viewModel;
    /**
     * Remembers notification types already logged. Because the instance is retained, this survives
     * configuration changes.
     */
    private final Set<Integer> shownNotificationTypes = new HashSet<>();

    /**
     * Returns the layout resource id.
     */
    protected abstract int getLayoutId();

    /**
     * Returns the view model class. The second generic type.
     *
     * @return {@link BaseViewModel}
     * {@link Class<V>}
     */
    private Class<V> getViewModelClass() {
        // Concrete subclasses must extend this class directly with concrete type arguments.
        // Otherwise the cast fails at runtime.
        return (Class<V>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[1];
    }

    private void navigateToScreen(Pair<Integer, Bundle> destinationAndBundle) {
        if (this.getActivity() instanceof BaseActivity) {
            ((BaseActivity) this.getActivity()).navigateFromBundle(destinationAndBundle);
        }
    }

    private void navigateToMore() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).navigateToMore();
        }
    }

    private void updateBottomBarVisibility(Boolean visible) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setBottomBarVisible(visible);
        }
    }

    /**
     * Checks the matching bottom navigation item when opened from a notification
     * or from the dashboard.
     */
    private void updateMenuSelection(Boolean navigatedViaBottomBar) {
        if (getArguments() != null) {
            // When opened from a notification and not via the bottom bar, select the home item.
            if (getArguments().getInt("notification_type") != 0) {
                // Boolean.FALSE.equals treats a null value as not false, so nothing is selected.
                if (Boolean.FALSE.equals(navigatedViaBottomBar) && this.getActivity() != null && this.getActivity() instanceof MainActivity) {
                    final MenuItem menuItem = ((MainActivity) this.getActivity()).getHomeMenuItem();

                    if (menuItem != null) {
                        menuItem.setChecked(true);
                    }
                }
            }

            // Make sure to select the Dashboard Item when navigated from it.
            if (getArguments().getBoolean("keyNavigatedFromDashboard", false) && this.getActivity() != null && this.getActivity() instanceof MainActivity) {
                final MenuItem menuItem = ((MainActivity) this.getActivity()).getDashboardMenuItem();

                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
    }

    private void onLogoutRequested(Runnable onComplete) {
        if (getContext() != null) {
            LogoutHelper.logout(onComplete, getContext());
        }
    }

    private void detachFromHost() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).detachFragment(this);
        }
    }

    private void observeViewModel() {
        // The view lifecycle owner drops these observers when the view is destroyed, so a
        // recreated view does not stack duplicate observers.
        viewModel.bottomBarVisibility().observe(getViewLifecycleOwner(), this::updateBottomBarVisibility);
        viewModel.fragmentOpenedViaBottomBar.observe(getViewLifecycleOwner(), this::updateMenuSelection);
        viewModel.errorMessage.observe(getViewLifecycleOwner(), this::showStringResource);
        viewModel.navigationBundle.observe(getViewLifecycleOwner(), this::navigateIfDifferent);
        viewModel.logoutRequest.observe(getViewLifecycleOwner(), this::onLogoutRequested);
        viewModel.navigateBackEvent.observe(getViewLifecycleOwner(), this::onBackRequested);
        viewModel.finishEvent.observe(getViewLifecycleOwner(), this::onActivityFinishRequested);
        viewModel.hideKeyboardEvent.observe(getViewLifecycleOwner(), this::onHideKeyboardRequested);
        viewModel.toggleKeyboardEvent.observe(getViewLifecycleOwner(), this::onToggleKeyboardRequested);
        viewModel.refreshRequest.observe(getViewLifecycleOwner(), this::onRefreshRequested);
        viewModel.moreRequest.observe(getViewLifecycleOwner(), this::onMoreRequested);
        viewModel.navigateFromBundle.observe(getViewLifecycleOwner(), this::navigateToScreen);
        viewModel.bottomNavigation.observe(getViewLifecycleOwner(), request -> {
            if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).clearBottomSelection();
        });
    }

    /**
     * Highlights the bottom bar's item of this destination, or More when the destination is in the More menu.
     */
    protected void selectNavItem(int destinationId) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).selectBottomItem(destinationId);
        }
    }

    private void attachToHost() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).attachFragment(this);
        }
    }

    @Override
    public void onRefresh() {
        viewModel.refresh();
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        binding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false);
        viewModel = createViewModelFactory().get(getViewModelClass());
        binding.setVariable(BR.viewModel, viewModel);
        // The view's lifecycle, so a destroyed view (rotation, back stack) stops observing.
        binding.setLifecycleOwner(getViewLifecycleOwner());

        // A retained instance keeps its fields, including shownNotificationTypes, across
        // configuration changes.
        setRetainInstance(true);

        // Runs before observeViewModel. The menu selection set in handleIncomingIntent is still
        // delivered, because LiveData passes the latest value to a new observer.
        markNotificationOpened();
        handleIncomingIntent();
        observeViewModel();

        // This view must be the binding's root, or the bound variables never reach the screen.
        return binding.getRoot();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Attaching in onResume and detaching in onPause means MainActivity only holds fragments
        // that are currently resumed.
        detachFromHost();
    }

    @Override
    public void onResume() {
        super.onResume();
        attachToHost();
    }

    private void finishActivity() {
        if (this.getActivity() != null) {
            this.getActivity().finish();
        }
    }

    /**
     * Creates the {@link ViewModelProvider} used to obtain the view model. This is an open method in order
     * to change the default behaviour of how {@link Fragment}s share {@link BaseViewModel}s.
     */
    protected ViewModelProvider createViewModelFactory() {
        // Scoped to this fragment by default. Subclasses can return an activity-scoped provider to
        // share one view model.
        return new ViewModelProvider(this);
    }

    /**
     * Override this method and navigate somewhere if necessary.
     * For example a click on a navigation button inside view model.
     * This should be when a value inside the viewModel is set. E.g {@link BaseViewModel#navigationBundle} value.
     * <p>
     * The default implementation navigates to the screen if it is not the current destination.
     */
    protected void navigateIfDifferent(Bundle bundle) {
        // The bundle must not be null. The cast assumes the host is a BaseActivity.
        if (getActivity() != null &&
                ((BaseActivity) getActivity()).navController.getCurrentDestination() != null &&
                ((BaseActivity) getActivity()).navController.getCurrentDestination().getId() != bundle.getInt("navigation_screen")) {
            ((BaseActivity) getActivity()).navigateToScreen(bundle);
        }
    }

    /**
     * Sets the status bar color of the hosting {@link MainActivity}.
     */
    protected void applyStatusBarColor(int color) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).applyStatusBarColor(color);
        }
    }

    private void handleIncomingIntent() {
        // Reads whether the fragment was reached via the bottom bar.
        boolean fragmentIsNavigatedToViaBottomBar = false;
        if (getArguments() != null) {
            // Missing arguments fall back to false and are logged rather than thrown.
            fragmentIsNavigatedToViaBottomBar = getArguments().getBoolean("navigatedViaBottomBar", false);
        } else {
            String reason = tag + "_handleIncomingIntent: Unable to determine " +
                    "whether fragment is navigated to via bottom bar or not. Should never happen. Setting default" +
                    " value to false for now. Probably check Navigation.";
            viewModel.logger.logError(reason, new IllegalStateException(reason));
        }

        // setValue must run on the main thread, which holds because this runs from onCreateView.
        viewModel.fragmentOpenedViaBottomBar.setValue(fragmentIsNavigatedToViaBottomBar);
    }

    protected void showStringResource(Integer stringResId) {
        if (getContext() != null && stringResId != null) {
            ViewUtils.showToast(getContext(), getResources().getString(stringResId));
        }
    }

    /**
     * Called when the view model requests a refresh. Does nothing by default.
     */
    protected void onDataRefreshed() {
    }

    private void onBackRequested(Object unit) {
        goBack();
    }

    private void onActivityFinishRequested(Object unit) {
        finishActivity();
    }

    private void onHideKeyboardRequested(Object unit) {
        ViewUtils.hideKeyboard(this.getActivity());
    }

    private void onToggleKeyboardRequested(Object unit) {
        ViewUtils.toggleKeyboard(this.getActivity());
    }

    private void onRefreshRequested(Object unit) {
        onDataRefreshed();
    }

    private void onMoreRequested(Object unit) {
        navigateToMore();
    }

    private void markNotificationOpened() {
        if (getArguments() != null && getArguments().containsKey("notification_type")) {
            final int notificationType = getArguments().getInt("notification_type");

            // Only send out an analytics event if we haven't done so for this notification type yet
            final boolean eventIsAlreadyShown = shownNotificationTypes.contains(notificationType);
            // Each notification type is logged at most once per fragment instance, even if the
            // view is recreated.
            if (eventIsAlreadyShown) {
                return;
            }

            final Bundle eventBundle = new Bundle();
            eventBundle.putInt("type", notificationType);
            viewModel.analytics.logEvent("notification_opened", eventBundle);

            shownNotificationTypes.add(notificationType);
        }
    }

    private void goBack() {
        if (getActivity() != null) {
            // Delegates to the activity's back handling, so the activity may finish when nothing
            // is left to pop.
            getActivity().onBackPressed();
        }
    }
}
