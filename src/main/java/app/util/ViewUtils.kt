/*
 * Static view and window helpers built on the app-level context and resources. They cover system
 * bar sizes read from framework resources by name, showing and hiding the keyboard, window
 * brightness, themed swipe-refresh and progress-bar colours, toasts, and rerouting link clicks in
 * a TextView. Methods taking a nullable Activity do nothing, or return null, when it or its window
 * is missing.
 */
package app.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.velsazo.mijnstucommapp.config.ConfigProviderColors
import com.velsazo.mijnstucommapp.config.ConfigProviderDarkMode
import com.velsazo.rocwestbrabant.R

object ViewUtils: AppContextBase() {
    private fun hasNavigationBar(): Boolean {
        // Looks up a framework boolean by name; an id of 0 means it was not found, which counts as
        // no navigation bar.
        val id = resources.getIdentifier("config_showNavigationBar", "bool", "android")
        return id > 0 && resources.getBoolean(id)
    }

    @JvmStatic
    fun getNavigationBarHeight(): Int {
        val id =
            resources.getIdentifier("navigation_bar_height", "dimen", "android")
        // Returns 0 when the dimension is missing or the framework reports no navigation bar.
        return if (id > 0 && hasNavigationBar()) {
            resources.getDimensionPixelSize(id)
        } else 0

    }

    @JvmStatic
    fun getScreenBrightness(activity: Activity?): Float? {
        // Returns null when there is no activity or window. Otherwise it returns the window's
        // brightness override, where a negative value means the system setting applies.
        return if (activity == null || activity.window == null) null else activity.window.attributes?.screenBrightness
    }

    @JvmStatic
    fun getStatusBarHeight(): Int {
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        // Falls back to 0 when the framework has no status bar height resource.
        return if (id > 0) {
            resources.getDimensionPixelSize(id)
        } else 0
    }

    @JvmStatic
    fun hideKeyboard(activity: Activity?) {
        if (activity != null) {
            val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            // hideSoftInputFromWindow needs a window token, which is taken from the focused view,
            // so nothing happens without focus.
            if (activity.currentFocus != null) {
                imm.hideSoftInputFromWindow(
                    activity.currentFocus!!.windowToken, 0
                )
            }
        }
    }

    @JvmStatic
    fun setProgressBarColor(progressBar: ProgressBar, color: Int) {
        val rotateAnimation = AnimationUtils.loadAnimation(progressBar.context, R.anim.progress_bar_animation)
        val iconDrawable = ContextCompat.getDrawable(progressBar.context, R.drawable.ic_loader)
        // SRC_IN paints the given colour over the icon's opaque pixels only, keeping its shape.
        iconDrawable?.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        progressBar.indeterminateDrawable = iconDrawable
        // The rotation runs on the whole progress bar view, not on its drawable.
        progressBar.startAnimation(rotateAnimation)
    }

    @JvmStatic
    fun setScreenBrightness(brightness: Float?, activity: Activity?) {
        if (activity != null && activity.window != null && brightness != null) {
            val layoutParams = activity.window.attributes
            layoutParams?.screenBrightness = brightness
            // Assigning the params back to the window is what makes it apply the new brightness.
            activity.window.attributes = layoutParams
        }
    }

    @JvmStatic
    fun setupSwipeRefresh(swipeRefresh: SwipeRefreshLayout?) {
        if (swipeRefresh != null) {
            // Dark mode takes its indicator colours from the dark-mode config and a resource
            // background; light mode uses the colour config on white.
            if (DarkModeUtils.isDarkModeActive) {
                swipeRefresh.setColorSchemeColors(ConfigProviderDarkMode().getSwipeToRefreshColor())
                swipeRefresh.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(context, R.color.swipe_refresh_layout_indicator_background))
            } else {
                swipeRefresh.setColorSchemeColors(ConfigProviderColors().swipeToRefreshIndicatorColor)
                swipeRefresh.setProgressBackgroundColorSchemeColor(Color.WHITE)
            }

            // Set offset top to height of display cutout of root view's insets.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // This runs whenever insets are delivered, so the indicator tracks cutout changes.
                // The original insets are returned untouched.
                swipeRefresh.setOnApplyWindowInsetsListener { view: View, insets: WindowInsets ->
                    val displayCutout =
                        view.rootWindowInsets.displayCutout //use this directly on api versions >= 28
                    if (displayCutout != null) {
                        swipeRefresh.setProgressViewOffset(true,
                            0,
                            (displayCutout.safeInsetTop + view.resources.getDimension(R.dimen.activity_horizontal_margin)).toInt())
                    }
                    insets
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @JvmStatic
    fun setupTouchToHideKeyboard(view: View, activity: Activity?) {
        // EditTexts and views with click listeners are left alone; every other view hides the
        // keyboard and drops focus when touched.
        if (view !is EditText && !view.hasOnClickListeners()) {
            view.setOnTouchListener(
                View.OnTouchListener { _: View, _: MotionEvent ->
                    hideKeyboard(activity)
                    view.clearFocus()
                    // Returning false leaves the touch unconsumed, so normal handling continues.
                    false
                })
        }

        // Recurses into every child, so one call on a root view covers its whole existing subtree.
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val innerView = view.getChildAt(i)
                setupTouchToHideKeyboard(innerView, activity)
            }
        }
    }

    @JvmStatic
    fun toggleKeyboard(activity: Activity?) {
        if (activity != null) {
            val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            // Shows the keyboard if hidden and hides it if shown, using the implicit-show flag.
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
        }
    }

    /**
     * When no context is passed, the default comes from ResourcesUtil.
     */
    @JvmStatic
    fun showToast(context: Context = ResourcesUtil.context, message: String?) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Same truncating conversion as GeneralUtils.dpToPx, but it is not exposed as a Java static.
     */
    fun dpToPx(dp: Int): Int {
        val density = Resources.getSystem().displayMetrics.density
        return (dp * density).toInt()
    }

    // Replaces every URLSpan in the text with a span that passes its url to onClicked
    fun TextView.handleUrlClicks(onClicked: ((String) -> Unit)) {
        // Works on a copy of the text as a SpannableStringBuilder so spans can be swapped before
        // the text is set back.
        text = SpannableStringBuilder.valueOf(text).apply {
            getSpans(0, length, URLSpan::class.java).forEach {
                setSpan(
                    object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            onClicked.invoke(it.url)
                        }
                    },
                    getSpanStart(it),
                    getSpanEnd(it),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                // Each original URLSpan is removed after its replacement is added, so only the
                // callback handles that link.
                removeSpan(it)
            }
        }
        // Without a LinkMovementMethod, taps on the clickable spans are not delivered.
        movementMethod = LinkMovementMethod.getInstance()
    }
}
