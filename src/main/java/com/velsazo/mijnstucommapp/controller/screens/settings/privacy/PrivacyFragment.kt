/*
 * Hosts the privacy screen: supplies privacy_fragment as its layout, then, once the view is
 * created, sets up the swipe-to-refresh view and tints the progress bar with the view model's
 * colour.
 */
package com.velsazo.mijnstucommapp.controller.screens.settings.privacy

import android.os.Bundle
import android.view.View
import app.base.BaseFragment
import app.binding.PrivacyFragmentBinding
import app.util.ViewUtils
import com.velsazo.rocwestbrabant.R

/**
 * Displays privacy information
 */
class PrivacyFragment : BaseFragment<PrivacyFragmentBinding, PrivacyViewModel>() {
    override fun getLayoutId() = R.layout.privacy_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewUtils.setupSwipeRefresh(binding.swipeRefresh)
        ViewUtils.setProgressBarColor(binding.pbPrivacy, viewModel.getProgressColor())
    }
}
