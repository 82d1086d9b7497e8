/*
 * Loads, updates and deletes notifications and notification settings through the API, returning
 * each result as LiveData filled by loadInto or refreshInto. The notification list is paged by a
 * stored offset. getNotifications advances that offset by one page or resets it.
 * refreshNotifications repeats the request for the current offset and discards the result.
 */
package app.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.resource.Resource
import com.google.gson.JsonObject
import com.velsazo.mijnstucommapp.models.notifications.Notification
import com.velsazo.mijnstucommapp.models.notifications.NotificationSetting

class NotificationRepository : BaseRepository() {

    /**
     * Offset of the last page requested on this instance; refreshNotifications reuses it.
     */
    private var offset = 0

    fun setNotificationRead(id: Int, isRead: Boolean): LiveData<Resource<Void>> {
        val data = MutableLiveData<Resource<Void>>()
        val `object` = JsonObject()
        `object`.addProperty("read", isRead)
        loadInto(explorerApi.updateNotification(id, `object`), data)
        return data
    }

    fun deleteNotification(id: Int): LiveData<Resource<Void>> {
        val data = MutableLiveData<Resource<Void>>()
        loadInto(explorerApi.deleteNotification(id), data)
        return data
    }

    fun getNotifications(loadMore: Boolean, forceRefresh: Boolean): LiveData<Resource<List<Notification>>> {
        // Example: a reset sets offset 0, then three loadMore calls request offsets 10, 20 and 30.
        // The offset advances before the request, whether or not earlier pages succeeded.
        if (loadMore)
            offset += NOTIFICATIONS_PAGE_SIZE
        else
            offset = 0

        val data = MutableLiveData<Resource<List<Notification>>>()
        refreshInto(explorerApi.getNotifications(offset, NOTIFICATIONS_PAGE_SIZE), data, forceRefresh)
        return data
    }

    fun refreshNotifications() {
        val networkCall = explorerApi?.getNotifications(offset, NOTIFICATIONS_PAGE_SIZE)
        // The empty callback discards both the response and any error.
        networkCall?.enqueue({ })
    }

    fun getNotificationSettings(): LiveData<Resource<List<NotificationSetting>>> {
        val data = MutableLiveData<Resource<List<NotificationSetting>>>()
        loadInto(explorerApi.getNotificationSettings(), data)
        return data
    }

    fun refreshNotificationSettings() {
        // Like refreshNotifications, this fires the request and ignores its outcome.
        val networkCall = explorerApi?.updateNotifications()
        networkCall?.enqueue({ })
    }

    fun updateNotificationSetting(notificationSetting: NotificationSetting, isEnabled: Boolean): LiveData<Resource<Void>> {
        val data = MutableLiveData<Resource<Void>>()
        loadInto(explorerApi.updateNotificationSetting(notificationSetting.typeId, isEnabled), data)
        return data
    }

    companion object {
        private const val NOTIFICATIONS_PAGE_SIZE = 10
    }

}
