/*
 * Builds the settings list by hand. showSettings empties the LinearLayout and adds one
 * SwitchCompat per setting, and each toggle goes to the view model's setEnabled.
 */
package com.velsazo.mijnstucommapp.controller.screens.settings.notifications

import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import app.base.BaseFragment
import app.binding.NotificationSettingsBinding
import com.velsazo.mijnstucommapp.models.notifications.NotificationSetting
import com.velsazo.rocwestbrabant.R

/**
 * Lists the notification settings with a switch each.
 */
class NotificationSettingsFragment : BaseFragment<NotificationSettingsBinding, NotificationSettingsViewModel>() {
    override fun getLayoutId() = R.layout.notification_settings_fragment

    companion object {
        @JvmStatic
        fun showSettings(list: LinearLayout, settings: List<NotificationSetting>?, viewModel: NotificationSettingsViewModel) {
            // Cleared first so each new list replaces the old switches instead of adding to them.
            // A null list leaves the layout empty.
            list.removeAllViews()
            settings?.forEach { setting ->
                val switch = SwitchCompat(list.context)
                switch.text = setting.name
                // Set before the listener is attached, so showing the stored state does not send a
                // change.
                switch.isChecked = setting.enabled
                // Padding is in pixels, so its size varies with screen density.
                switch.setPadding(0, 24, 0, 24)
                switch.setOnCheckedChangeListener { _, isChecked -> viewModel.setEnabled(setting, isChecked) }
                list.addView(switch)
            }
        }
    }
}
