/*
 * Shows the "more" menu as a list bound to a MoreMenuViewModel that is shared with the hosting
 * activity, and handles the parts that need the fragment itself. When the view is created it
 * installs a GenericDetailAdapter on the list, may forward a navigation request carried in the
 * arguments, binds the website action and starts observing the view model. A storage permission
 * request goes from the view model's event to the system prompt, and the result goes back to the
 * view model. Badge updates from the badge manager are pushed into the view model's menu items.
 */
package com.velsazo.mijnstucommapp.controller.screens.moremenu

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.databinding.BindingAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.badge.Badge
import app.base.BaseFragment
import app.base.GenericDetailAdapter
import app.binding.BR
import app.binding.MoreMenuFragmentBinding
import com.velsazo.mijnstucommapp.models.navigation.NavigationItem
import com.velsazo.rocwestbrabant.R

class MoreMenuFragment : BaseFragment<MoreMenuFragmentBinding, MoreMenuViewModel?>() {
    override fun getLayoutId(): Int = R.layout.more_menu_fragment

    /**
     * The view model is scoped to the activity, so it and its isNavigatedViaBottomBar flag outlive
     * this fragment; when no activity is attached, the !! throws.
     */
    override fun createViewModelFactory(): ViewModelProvider {
        val activity = activity
        val provider = if (activity == null) null else ViewModelProvider(activity)

        return provider!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupAdapter()

        val bundle = arguments
        // -1 is the default for a missing key, so only arguments that carry a real
        // navigation_screen value trigger the forward navigation.
        if (bundle != null && bundle.getInt("navigation_screen", -1) != -1) {
            bundle.putBoolean("navigatedViaBottomBar", false)
            // The flag lives in the activity-scoped view model, so the forward runs once, and
            // later view creations skip it after it is set to true.
            if (!viewModel!!.isNavigatedViaBottomBar) {
                navigateIfDifferent(bundle)
                viewModel!!.setNavigatedViaBottomBar(true)
            }
        }
        binding!!.setVariable(BR.openWebsite, Runnable { viewModel!!.openWebsite() })
        observeViewModel()
    }

    override fun onRefresh() {
        binding!!.swipeRefresh.smoothScrollTo(0, 0)
    }

    /**
     * setNavigationItems ignores items while the list has no adapter, so the adapter has to be
     * installed here first.
     */
    private fun setupAdapter() {
        val adapter = GenericDetailAdapter<NavigationItem?>(R.layout.menu_more_list_item)
        adapter.setVariable(BR.viewModel, viewModel)
        binding!!.navigationList.adapter = adapter
        // The list scrolls together with the enclosing swipeRefresh container, which onRefresh
        // scrolls back to the top.
        binding!!.navigationList.isNestedScrollingEnabled = false
    }

    private fun observeViewModel() {
        viewModel!!.storagePermissionEvent.observe(
            viewLifecycleOwner,
            { event: Any? -> this.onStoragePermissionRequested(event) })
        viewModel!!.badgeManager.badges.observe(
            viewLifecycleOwner,
            { badges: List<Badge> ->
                this.onBadgesChanged(
                    badges
                )
            })
    }

    private fun onStoragePermissionRequested(event: Any?) {
        requestStoragePermission()
    }

    /**
     * If the permission is already granted it goes straight to the app settings. Otherwise it asks
     * with request code 2391, the code that onRequestPermissionsResult matches. A null context
     * also takes the request branch.
     */
    private fun requestStoragePermission() {
        val context: Context? = context
        if (context != null && ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            viewModel!!.openAppSettings()
        } else {
            requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                2391
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        if (requestCode == 2391) {
            // Only the first entry is checked. An empty result, as from a dismissed prompt, takes
            // the else branch and shows the permissions-required message.
            if (permissions.size > 0 && Manifest.permission.WRITE_EXTERNAL_STORAGE == permissions[0] && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                viewModel!!.openAppSettings()
            } else {
                viewModel!!.showPermissionsRequiredMessage()
            }
        }
    }

    private fun onBadgesChanged(badges: List<Badge>) {
        viewModel!!.applyBadges(badges)
    }

    companion object {
        @BindingAdapter("app:navigationItems")
        @JvmStatic
        fun setNavigationItems(recyclerView: RecyclerView, items: MutableList<NavigationItem?>?) {
            // Null or empty lists are ignored, so the adapter keeps showing the items it already
            // has.
            if (recyclerView.adapter != null && items != null && !items.isEmpty()) {
                val adapter = recyclerView.adapter as GenericDetailAdapter<NavigationItem?>?
                adapter?.setItems(items)
            }
        }
    }
}
