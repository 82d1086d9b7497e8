/*
 * On every resume, the buddy start screen asks its view model to move on to the profile screen if
 * a profile send is pending.
 */
package com.velsazo.mijnstucommapp.controller.screens.buddy.master.start

import com.velsazo.rocwestbrabant.R
import app.binding.BuddyStartBinding
import app.base.BaseFragment

class BuddyStartFragment : BaseFragment<BuddyStartBinding, BuddyStartViewModel>() {
    override fun getLayoutId(): Int {
        return R.layout.buddy_start_fragment
    }

    override fun onResume() {
        super.onResume()

        viewModel.openProfileIfAvailable()
    }
}
