package app.base

import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import androidx.annotation.ColorInt
import androidx.annotation.IdRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.badge.BadgeManager
import app.livedata.SingleLiveEvent
import app.util.AnalyticsFacade
import app.util.CrashLogger
import app.util.NetworkUtils
import com.velsazo.mijnstucommapp.config.ConfigProviderColors
import com.velsazo.rocwestbrabant.R
import java.io.Serializable
import notification.NotificationType

/**
 * The view model of every screen. BaseActivity and BaseFragment observe its events: navigation,
 * back, finish, keyboard, toast, refresh, logout and notification requests.
 */
open class BaseViewModel : ViewModel() {

    /**
     * What a screen shows in place of its content.
     */
    enum class EmptyState { NO_INTERNET, NO_DATA, DONT_SHOW }

    @JvmField
    val isLoading = MutableLiveData<Boolean>()

    @JvmField
    val isRefreshing = MutableLiveData<Boolean>()

    @JvmField
    val hasData = MutableLiveData<Boolean>()

    /**
     * Whether the device has a network, read each time it gets an active observer.
     */
    @JvmField
    val connectivity: LiveData<Boolean> = object : LiveData<Boolean>() {
        override fun onActive() {
            value = NetworkUtils.isNetworkAvailable()
        }
    }

    /**
     * A string resource id shown as a toast.
     */
    @JvmField
    val errorMessage = SingleLiveEvent<Int>()

    /**
     * Bundle {navigation_screen, navigatedViaBottomBar, key = value} for the host to navigate by.
     */
    @JvmField
    val navigationBundle = SingleLiveEvent<Bundle>()

    @JvmField
    val navigateFromBundle = SingleLiveEvent<Pair<Int, Bundle>>()

    @JvmField
    val notificationNavigation = SingleLiveEvent<Pair<Int, Bundle>>()

    /**
     * A logout request; the Runnable runs once the logout is done.
     */
    @JvmField
    val logoutRequest = SingleLiveEvent<Runnable>()

    @JvmField
    val navigateBackEvent = SingleLiveEvent<Any>()

    @JvmField
    val finishEvent = SingleLiveEvent<Any>()

    @JvmField
    val hideKeyboardEvent = SingleLiveEvent<Any>()

    @JvmField
    val toggleKeyboardEvent = SingleLiveEvent<Any>()

    /** A tap on the screen's toolbar button, for the screen that shows one. */
    @JvmField
    val toolbarButtonEvent = SingleLiveEvent<Any>()

    @JvmField
    val refreshRequest = SingleLiveEvent<Any>()

    @JvmField
    val moreRequest = SingleLiveEvent<Any>()

    @JvmField
    val fragmentOpenedViaBottomBar = MutableLiveData<Boolean>()

    @JvmField
    val bottomNavigation = BottomNavigationRequest()

    @JvmField
    val featureHighlightsAvailable = MutableLiveData<Boolean>()

    private val bottomBarVisible = MutableLiveData(true)

    /**
     * The class's simple name, for log messages.
     */
    @JvmField
    val tag: String = javaClass.simpleName

    @JvmField
    val logger: CrashLogger = CrashLogger.instance

    @JvmField
    val analytics: AnalyticsFacade = AnalyticsFacade.instance

    @JvmField
    val launchScreen = LaunchScreen()

    val badgeManager: BadgeManager = BadgeManager

    fun bottomBarVisibility(): LiveData<Boolean> = bottomBarVisible

    fun isOffline(): Boolean = !NetworkUtils.isNetworkAvailable()

    /**
     * The status bar icons are dark when this is BLACK.
     */
    @ColorInt
    open fun getStatusBarColor(): Int = Color.WHITE

    @ColorInt
    fun getProgressColor(): Int = ConfigProviderColors().getPrimaryColor()

    /**
     * The colours of the config's "colors" module.
     */
    val themeConfig: ConfigProviderColors
        get() = ConfigProviderColors()

    /**
     * Whether the screen's toolbar lets the content show through.
     */
    open fun isToolbarTransparent(): Boolean = false

    fun trackScreen(screenName: String) {
        logger.logScreen(screenName)
    }

    fun trackScreen(activityName: String, screenName: String) {
        analytics.logScreenView(activityName, screenName)
        trackScreen(screenName)
    }

    /**
     * Hands the extras of a notification intent on as a navigation to their "navigation_screen".
     */
    fun handleIntentExtras(extras: Bundle) {
        // Without a screen of its own, a notification opens the one of its type.
        val screen = if (extras.containsKey("navigation_screen")) extras.getInt("navigation_screen")
            else NotificationType.getDestinationId(extras.getInt("notification_type")) ?: return
        notificationNavigation.value = Pair(screen, extras)
    }

    open fun refresh() {
        refreshRequest.call()
    }

    open fun onLoad() {
    }

    open fun onResume() {
    }

    open fun onReload() {
    }

    open fun onRefresh() {
    }

    open fun onForceRefresh() {
    }

    open fun onRetry() {
    }

    open fun onToolbarButtonClicked() {
    }

    open fun onBackPressed() {
        navigateBackEvent.call()
    }

    fun onLogoutConfirmed() {
        logoutRequest.value = Runnable {
            navigate(R.id.Login)
            finishEvent.call()
        }
    }

    /**
     * Asks the host to navigate to [id]; [value] travels under [key] and must be Parcelable or
     * Serializable.
     */
    @JvmOverloads
    fun navigate(@IdRes id: Int, navigatedViaBottomBar: Boolean = false, key: String? = null, value: Any? = null) {
        val bundle = Bundle()
        bundle.putInt("navigation_screen", id)
        bundle.putBoolean("navigatedViaBottomBar", navigatedViaBottomBar)
        when (value) {
            is Parcelable -> bundle.putParcelable(key, value)
            is Serializable -> bundle.putSerializable(key, value)
        }
        navigationBundle.value = bundle
    }
}
