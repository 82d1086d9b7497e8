/*
 * Hosts the TALENT intro screen and, on every resume, lets its view model skip ahead once the
 * profile is submitted.
 */
package com.velsazo.mijnstucommapp.controller.screens.talent.start

import app.base.BaseFragment
import com.velsazo.rocwestbrabant.R
import app.binding.TalentStartBinding

// Introscherm voor TALENT.
class TalentStartFragment : BaseFragment<TalentStartBinding, TalentStartViewModel>() {
    override fun onResume() {
        super.onResume()
        viewModel.navigateIfProfileSubmitted()
    }

    override fun getLayoutId() = R.layout.talent_start_fragment
}
