package com.velsazo.mijnstucommapp.controller.screens.settings.notifications

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.base.BaseViewModel
import app.repository.NotificationRepository
import app.resource.Resource
import com.velsazo.mijnstucommapp.models.notifications.NotificationSetting
import com.velsazo.rocwestbrabant.R

/**
 * The notification settings from the server, one switch each; a switched setting is sent back.
 */
class NotificationSettingsViewModel : BaseViewModel() {

    private val repository = NotificationRepository()

    @JvmField
    val settings = MediatorLiveData<List<NotificationSetting>>()

    init {
        load()
    }

    private fun load() {
        val source = repository.getNotificationSettings()
        settings.addSource(source) { resource ->
            if (resource.isSuccess) settings.value = resource.data
            if (resource.isCompleted) settings.removeSource(source)
        }
    }

    /**
     * A change the server refuses shows an error and reloads the settings, so the switch shows the
     * server's state again.
     */
    fun setEnabled(setting: NotificationSetting, enabled: Boolean) {
        val result: LiveData<Resource<Void>> = repository.updateNotificationSetting(setting, enabled)
        settings.addSource(result) { resource ->
            if (resource.isError) {
                errorMessage.value = R.string.notification_settings_error
                load()
            }
            if (resource.isCompleted) settings.removeSource(result)
        }
    }
}
