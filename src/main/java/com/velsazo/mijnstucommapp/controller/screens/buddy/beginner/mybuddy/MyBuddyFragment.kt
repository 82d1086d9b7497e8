/*
 * Shows the buddy passed in the fragment arguments under the key "BUDDY". The fragment first sets
 * up the swipe refresh, the progress bar colour and a detail list adapter, then hands the buddy
 * both to the data binding and to the view model.
 */
package com.velsazo.mijnstucommapp.controller.screens.buddy.beginner.mybuddy

import android.os.Bundle
import android.view.View
import app.base.BaseFragment
import app.base.DetailItem
import app.base.GenericDetailAdapter
import app.binding.MyBuddyBinding
import app.util.ViewUtils
import com.velsazo.mijnstucommapp.models.buddy.Buddy
import com.velsazo.rocwestbrabant.R

class MyBuddyFragment : BaseFragment<MyBuddyBinding, MyBuddyViewModel>() {
    override fun getLayoutId(): Int {
        return R.layout.my_buddy_fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewUtils.setupSwipeRefresh(binding.swipeRefresh)
        ViewUtils.setProgressBarColor(binding.pbBuddyBeginner, viewModel.getProgressColor())

        val detailAdapter = GenericDetailAdapter<DetailItem>(R.layout.item_generic_detail)
        binding.rvDetails.adapter = detailAdapter
        // With nested scrolling off, the list scrolls along with its parent layout rather than on
        // its own.
        binding.rvDetails.isNestedScrollingEnabled = false

        if (getArguments()?.containsKey("BUDDY")!!) {
            // Only a non-null value is cast to Buddy. The same object goes to the binding for
            // direct display and to showBuddy, which feeds the view model's LiveData.
            if (getArguments()?.getSerializable("BUDDY") != null) {
                val myBuddy = getArguments()?.getSerializable("BUDDY") as Buddy
                binding.setBuddy(myBuddy)
                viewModel.showBuddy(myBuddy)
            }
        }
    }
}
