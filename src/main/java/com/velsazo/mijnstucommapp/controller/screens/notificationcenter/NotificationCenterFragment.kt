/*
 * Shows the view model's notifications in a list with nested scrolling off and navigates once to
 * content named in the arguments. Each emission goes to the adapter; the first one seen while the
 * arguments are non-empty also reads the type and item id and asks the view model to navigate. The
 * lateinit adapter is created in onViewCreated before the observer that uses it is registered.
 */
package com.velsazo.mijnstucommapp.controller.screens.notificationcenter

import android.os.Bundle
import android.view.View
import app.base.BaseFragment
import app.binding.NotificationCenterBinding
import app.util.ViewUtils
import com.velsazo.rocwestbrabant.R

class NotificationCenterFragment : BaseFragment<NotificationCenterBinding, NotificationCenterViewModel>() {

    override fun getLayoutId() = R.layout.notification_center_fragment

    private lateinit var adapter: NotificationAdapter

    override fun onDataRefreshed() {
        binding.rvNotificationCenter.smoothScrollToPosition(0)
    }

    private fun handleArguments(arguments: Bundle) {
        // Missing keys read as 0 through Bundle.getInt, and both values are passed on as they are.
        val contentItemId = arguments.getInt("content_item_id")
        val notificationType = arguments.getInt("notification_type")

        viewModel.navigateToContent(notificationType, contentItemId)

        // Cleared, so later emissions skip the empty bundle.
        arguments.clear()
    }

    private fun observeNotifications() {
        viewModel.notifications.observe(viewLifecycleOwner, { notifications ->
            adapter.setNotifications(notifications)
            // Navigation runs after the list is handed to the adapter, once, while the arguments
            // are not yet cleared.
            arguments?.takeUnless { it.isEmpty }?.let(::handleArguments)
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = NotificationAdapter(viewModel)
        binding.rvNotificationCenter.adapter = adapter
        binding.rvNotificationCenter.isNestedScrollingEnabled = false
        ViewUtils.setupSwipeRefresh(binding.srlNotificationCenter)
        ViewUtils.setProgressBarColor(binding.pbNotificationCenter, viewModel.getProgressColor())
        observeNotifications()
    }
}
