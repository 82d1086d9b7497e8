package com.velsazo.mijnstucommapp.controller.screens.splash_screen

import android.graphics.Color
import android.view.WindowManager
import app.base.BaseActivity
import app.binding.SplashScreenBindingBase
import com.velsazo.rocwestbrabant.R

/**
 * Shows the splash screen and navigates when ready.
 */
class SplashScreenActivity : BaseActivity<SplashScreenBindingBase, SplashScreenViewModel>() {
    override fun getLayoutId() = R.layout.splash_activity

    override fun onResume() {
        super.onResume()
        viewModel.trackScreen(this.localClassName, "Splashscreen")

        // Disable animation on open and close of this activity
        overridePendingTransition(0, 0)
    }

    override fun navigateBack() {
        // The activity finishes when navController is null or has nothing to pop.
        if (navController?.popBackStack() != true) finish()
    }

    override fun applyNavigationBarColor() {
        this.window.navigationBarColor = Color.TRANSPARENT
        // With FLAG_LAYOUT_NO_LIMITS the window can draw behind the transparent navigation bar.
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
    }
}
