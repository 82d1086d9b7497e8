package app.base;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.FloatingWindow;
import androidx.navigation.NavAction;
import androidx.navigation.NavController;
import androidx.navigation.NavDeepLinkBuilder;
import androidx.navigation.NavDestination;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import com.velsazo.mijnstucommapp.config.ConfigProviderCheckIn;
import com.velsazo.mijnstucommapp.config.ConfigProviderMenuItems;
import com.velsazo.mijnstucommapp.controller.screens.main_activity.MainActivity;
import com.velsazo.mijnstucommapp.models.navigation.NavigationItem;
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage;
import com.velsazo.mijnstucommapp.services.CheckInQuickSettingsTileService;
import com.velsazo.rocwestbrabant.R;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayDeque;

import kotlin.Pair;

import app.binding.BR;
import app.util.CrashReporter;
import app.util.DarkModeUtils;
import app.util.LogoutHelper;
import app.util.ViewUtils;

/**
 * Concrete subclasses must extend this class directly with concrete type arguments, because the
 * view model class is read from the generic superclass. Otherwise getViewModelClass fails with a
 * ClassCastException.
 */
public abstract class BaseActivity<B extends ViewDataBinding, V extends BaseViewModel> extends AppCompatActivity
        implements NavController.OnDestinationChangedListener {
    public final String tag = this.getClass().getSimpleName();
    protected B binding;
    protected V viewModel;
    protected NavController navController;
    protected Fragment navHostFragment;
    /** Dialogs asked for while another dialog was showing, in order, for the screen under that dialog. */
    private final ArrayDeque<Bundle> pendingDialogs = new ArrayDeque<>();
    private int screenId;
    private int pendingDialogsScreenId;

    /**
     * Returns the layout resource id.
     */
    protected abstract int getLayoutId();

    /**
     * Must run after viewModel is assigned. Observers bound to this activity only receive values
     * while it is at least started.
     */
    private void observeViewModel() {
        viewModel.errorMessage.observe(this, this::showStringResource);
        viewModel.navigationBundle.observe(this, this::navigateToScreen);
        viewModel.logoutRequest.observe(this, this::onLogoutRequested);
        viewModel.navigateBackEvent.observe(this, this::onBackNavigation);
        viewModel.finishEvent.observe(this, this::onFinishRequested);
        viewModel.hideKeyboardEvent.observe(this, this::onHideKeyboardRequested);
        viewModel.toggleKeyboardEvent.observe(this, this::onToggleKeyboardRequested);
        viewModel.notificationNavigation.observe(this, this::navigateOnNotification);
        viewModel.navigateFromBundle.observe(this, this::navigateFromBundle);
    }

    /**
     * Returns the view model class. The second generic type.
     *
     * @return {@link BaseViewModel}
     * {@link Class<V>}
     */
    private Class<V> getViewModelClass() {
        // Index 1 is V. The cast fails at runtime if the superclass is not parameterized or V is
        // still a type variable.
        return (Class<V>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[1];
    }

    /**
     * Enables the check-in quick settings tile only when the user is logged in
     * and check-in is enabled, and disables it otherwise.
     */
    private void updateQuickSettingsTile() {
        // Only supported on Android >= 7
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // The check-in tile service needs API 24, so older versions leave the component
            // setting untouched.
            return;
        }

        final ComponentName tileComponent = new ComponentName(this, CheckInQuickSettingsTileService.class);

        final boolean isLoginRequired = SharedPreferencesLocalStorage.getInstance().doesUserRequireLogin();
        final boolean isEnabled = new ConfigProviderCheckIn().isEnabled();
        // The tile is enabled only when no login is required and check-in is enabled; any other
        // combination disables it.
        final int tileState = isLoginRequired || !isEnabled ?
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED :
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        // DONT_KILL_APP keeps the running process alive while the component state changes. This
        // runs on every onCreate.
        getPackageManager().setComponentEnabledSetting(
                tileComponent, tileState,
                PackageManager.DONT_KILL_APP);
    }

    private void onLogoutRequested(Runnable onComplete) {
        LogoutHelper.logout(onComplete, this);
    }

    private void onBackNavigation(Object unit) {
        navigateBack();
    }

    private void onFinishRequested(Object unit) {
        finish();
    }

    private void onHideKeyboardRequested(Object unit) {
        ViewUtils.hideKeyboard(this);
    }

    private void onToggleKeyboardRequested(Object unit) {
        ViewUtils.toggleKeyboard(this);
    }

    @Override
    public void onDestinationChanged(@NonNull NavController navController,
                                     @NonNull NavDestination navDestination,
                                     @Nullable Bundle bundle) {
        if (isSubDestination(navDestination) && (navDestination.getLabel() != null)) {
            viewModel.analytics.logScreenView(getLocalClassName(), navDestination.getLabel());
            viewModel.trackScreen(navDestination.getLabel().toString());
        }
        if (!(navDestination instanceof FloatingWindow) && (screenId = navDestination.getId()) == pendingDialogsScreenId && !pendingDialogs.isEmpty()) {
            navigateToScreen(pendingDialogs.poll());
        }
    }

    /**
     * Container destinations that host child fragments are not tracked.
     */
    private boolean isSubDestination(NavDestination destination) {
        switch (destination.getId()) {
            case R.id.FullscreenOverlay:
            case R.id.Main:
            case R.id.ModalDialog:
            case R.id.navHostFragment:
            case R.id.navHostFragmentTalent:
                return false;
        }
        // Destinations whose id is not listed are tracked, including ones added to the graph
        // later.
        return true;
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before the findViewById calls below, or the nav host
        // lookups return null.
        binding = DataBindingUtil.setContentView(this, getLayoutId());
        viewModel = new ViewModelProvider(this).get(this.getViewModelClass());
        binding.setVariable(BR.viewModel, viewModel);
        binding.setLifecycleOwner(this);

        // Activities without a nav_host_fragment leave both fields null, and every navigation
        // helper has to handle that.
        navController = findViewById(R.id.nav_host_fragment) != null ? Navigation.findNavController(this, R.id.nav_host_fragment) : null;
        navHostFragment = findViewById(R.id.nav_host_fragment) != null ? getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) : null;

        // When started from a notification, hand its extras to the view model.
        if (getIntent().getExtras() != null && getIntent().hasExtra("notification_type")) {
            // Posting here, before the observers are attached, is fine because LiveData hands the
            // latest value to an observer once it becomes active.
            viewModel.handleIntentExtras(getIntent().getExtras());
        }

        if (navController != null) {
            // The listener is registered only when a nav host exists, so analytics tracking never
            // runs for activities without one.
            navController.addOnDestinationChangedListener(this);
        }

        updateQuickSettingsTile();
        applyNavigationBarColor();
        // Requires viewModel to be set already, because applyStatusBarColor reads the status bar
        // color from it.
        applyStatusBarColor(Color.TRANSPARENT);

        // Observing last means every handler sees navController and navHostFragment already
        // resolved.
        observeViewModel();
    }

    /**
     * Override this method and invoke it in order to navigate by a bundle.
     * {@link #navController} navController field is not guaranteed to be set.
     * Destinations of the activity type get a slide transition, all others a fade transition.
     *
     * @param bundle contains destination and arguments to navigate.
     */
    protected void navigateToScreen(Bundle bundle) {
        // The bundle must carry "navigation_screen". The whole bundle, including that key, is also
        // passed on as the destination's arguments.
        if (navController != null && bundle != null && bundle.containsKey("navigation_screen")) {
            NavDestination destination = navController.getGraph().findNode(bundle.getInt("navigation_screen"));
            // A dialog waits while another one is the current destination: the closing one's pop would take it.
            if (destination instanceof FloatingWindow && navController.getCurrentDestination() instanceof FloatingWindow) {
                if (pendingDialogs.isEmpty()) pendingDialogsScreenId = screenId;
                // Asked for again while it waits (a chain that runs on each close), it takes the waiting one's place.
                pendingDialogs.removeIf(waiting -> waiting.getInt("navigation_screen") == destination.getId());
                pendingDialogs.add(bundle);
                return;
            }
            NavOptions.Builder navOptions = new NavOptions.Builder();

            if (destination != null && destination.getNavigatorName().equals("activity")) {
                navOptions.setEnterAnim(R.anim.enter_from_right)
                        .setExitAnim(R.anim.exit_to_left)
                        .setPopEnterAnim(R.anim.enter_from_left)
                        .setPopExitAnim(R.anim.exit_to_right);
            } else {
                navOptions.setEnterAnim(R.anim.enter_anim_master_detail_fade_in)
                        .setExitAnim(R.anim.exit_anim_master_detail_fade_out)
                        .setPopEnterAnim(R.anim.pop_enter_anim_master_detail_fade_in)
                        .setPopExitAnim(R.anim.pop_exit_anim_master_detail_fade_out);
            }

            // A graph action's own pop-up options are kept.
            NavAction action = navController.getCurrentDestination() != null ? navController.getCurrentDestination().getAction(bundle.getInt("navigation_screen")) : null;
            if (action != null && action.getNavOptions() != null && action.getNavOptions().getPopUpTo() != -1) {
                navOptions.setPopUpTo(action.getNavOptions().getPopUpTo(), action.getNavOptions().isPopUpToInclusive());
            }
            // The pop-up options are added only when "navigatedViaBottomBar" is present and true.
            try {
                if (bundle.containsKey("navigatedViaBottomBar")
                        && bundle.getBoolean("navigatedViaBottomBar")
                        && navController.getCurrentDestination() != null) {
                    navOptions.setPopUpTo(navController.getCurrentDestination().getId(), true).setLaunchSingleTop(true);
                }
                navController.navigate(bundle.getInt("navigation_screen"), bundle, navOptions.build());
            } catch (IllegalArgumentException e) {
                final String currentDestination = navController.getCurrentDestination() != null ?
                        String.valueOf(navController.getCurrentDestination()) : " null ";
                final String reason = tag + "_navigateTo() - something went wrong when navigating, " +
                        "currentDestination: " + currentDestination + " bundle: " + bundle + e.getMessage();
                viewModel.logger.logError(reason, new Throwable(e));
            }
        } else {
            final String reason = tag + "_navigateTo() navController or bundle is null, " +
                    "navController: " + navController + " bundle: " + bundle;
            // The NullPointerException only carries a stack trace for the log; nothing is thrown.
            viewModel.logger.logError(reason, new NullPointerException());
        }
    }

    /**
     * Override this method and invoke it in order to navigate by a bundle.
     *
     * @param destinationAndBundle contains destination and arguments to navigate.
     *                            The first value is the destination id,
     *                            followed by the bundle itself which contains the arguments for the destination.
     */
    public void navigateFromBundle(Pair<Integer, Bundle> destinationAndBundle) {
        // Navigate to the fragment of the tapped navigation item directly from the backstack
        int popUpToId = navController.getGraph().getStartDestination();
        boolean moreFragmentIsAvailable = false;

        // When a user is on Home- or Dashboard- screen, backstack can be used.
        // If a user is on a screen within More Fragment, then user should navigate back to the More Fragment
        // with its current back stack position
        if (this instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) this;
            int currentBottomActionID = mainActivity.getBottomNavIndex();
            // getBottomNavIndex must be a valid index into the configured bottom items, or get()
            // throws IndexOutOfBoundsException.
            popUpToId = ((NavigationItem) new ConfigProviderMenuItems().getBottomNavigationItems().get(currentBottomActionID)).getNavId();
            moreFragmentIsAvailable = mainActivity.isMoreAvailable();
        }

        // Tell the destination whether the More Fragment was used to navigate.
        // That way we can handle pressing the back button in a more specific way.
        destinationAndBundle.getSecond().putBoolean("navigatedViaBottomBar", !moreFragmentIsAvailable);
        // Pops inclusively up to the fallback id, so that destination leaves the back stack before
        // the new one is pushed.
        final NavOptions options = new NavOptions
                .Builder()
                .setPopUpTo(popUpToId, true)
                .build();

        navController.navigate(destinationAndBundle.getFirst(), destinationAndBundle.getSecond(), options);
    }

    public void navigateToMore() {
        if (this instanceof MainActivity) {
            try {
                // getBackStackEntry throws IllegalArgumentException when More is not on the back
                // stack. The catch below handles that case the same way as the else branch.
                if (navController.getBackStackEntry(R.id.More) != null && ((MainActivity) this).isMoreAvailable()) {
                    final NavOptions options = new NavOptions.Builder()
                            .setPopUpTo(R.id.More, false) // keep More itself on the back stack
                            .build();
                    navController.navigate(R.id.More, null, options);
                } else {
                    navController.popBackStack();
                }
            } catch (IllegalArgumentException e) {
                navController.popBackStack();
            }
        }
    }

    protected void navigateBack() {
        // Without a nav controller or host fragment, the activity finishes instead of popping.
        // A dialog destination adds no fragment back-stack entry, but it is popped like a screen.
        if (navController != null && navHostFragment != null && (navHostFragment.getChildFragmentManager().getBackStackEntryCount() > 0
                || navController.getCurrentDestination() instanceof FloatingWindow)) {
            navController.popBackStack();
        } else {
            finish();
        }
    }

    /**
     * Opens the notification's destination in {@link MainActivity} through a deep link pending intent.
     */
    private void navigateOnNotification(Pair<Integer, Bundle> destinationAndBundle) {
        try {
            // The deep link always targets MainActivity, whichever activity handles the
            // notification. The pending intent is sent at once rather than handed to the system.
            new NavDeepLinkBuilder(this)
                    .setGraph(R.navigation.main_navigation_graph)
                    .setDestination(destinationAndBundle.getFirst())
                    .setComponentName(MainActivity.class)
                    .setArguments(destinationAndBundle.getSecond())
                    .createPendingIntent()
                    .send();
        } catch (PendingIntent.CanceledException e) {
            CrashReporter.logError(tag + "_navigateOnNotificationReceived() " +
                    "- " + e.getMessage(), new Throwable(e));
        }
    }

    protected void applyNavigationBarColor() {
        // Outside dark mode, the theme's navigation bar color is left in place.
        if (DarkModeUtils.isDarkModeActive()) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.bottom_nav_bg_color));
        }
    }

    /**
     * Clears the translucent status bar flag of the activity's window.
     */
    protected static void clearTranslucentStatus(Activity activity) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        //noinspection deprecation
        attributes.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        window.setAttributes(attributes);
    }

    protected void applyStatusBarColor(@ColorInt int color) {
        if (getWindow() != null) {
            // Existing visibility bits are kept by OR-ing. The layout flags let content draw
            // behind the status bar, which pairs with the transparent color set in onCreate.
            int flag = getWindow().getDecorView().getWindowSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && viewModel.getStatusBarColor() == Color.BLACK) {
                flag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }

            getWindow().getDecorView().setSystemUiVisibility(flag);
            clearTranslucentStatus(this);
            getWindow().setStatusBarColor(color);
        }
    }

    protected void showStringResource(Integer stringResId) {
        // A null value is ignored, so a cleared LiveData shows no toast.
        if (stringResId != null) {
            ViewUtils.showToast(this, getResources().getString(stringResId));
        }
    }
}
