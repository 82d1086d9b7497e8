/*
 * Sets up pull-to-refresh and the progress bar colour on the privacy screen's layout. The content
 * itself comes from DisclaimerViewModel.
 */
package com.velsazo.mijnstucommapp.controller.screens.settings.disclaimer

import android.os.Bundle
import android.view.View
import app.base.BaseFragment
import app.binding.PrivacyFragmentBinding
import app.util.ViewUtils
import com.velsazo.rocwestbrabant.R

/**
 * Displays the disclaimer in the privacy screen's layout.
 */
class DisclaimerFragment : BaseFragment<PrivacyFragmentBinding, DisclaimerViewModel>() {
    /**
     * The binding is the privacy screen's, so view ids match the privacy layout.
     */
    override fun getLayoutId() = R.layout.privacy_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewUtils.setupSwipeRefresh(binding.swipeRefresh)
        ViewUtils.setProgressBarColor(binding.pbPrivacy, viewModel.getProgressColor())
    }
}
