package app.repository

import com.velsazo.mijnstucommapp.models.messaging.StatusMessage
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage
import com.velsazo.rocwestbrabant.R
import app.util.DateTimeUtils
import app.util.ResourcesUtil
import app.network.NetworkResponse
import org.joda.time.DateTime
import java.util.Date

class StatusMessageRepository : BaseRepository() {

    /**
     * Checks, for a provided dataIndicator, if the cooldown date is configured and if it has expired.
     */
    private fun isCooldownActive(dataIndicator: Int): Boolean {
        val storedCooldownDate = SharedPreferencesLocalStorage.getInstance().getStatusMessageRequestDate(dataIndicator)
        val cooldownDate = SharedPreferencesLocalStorage.getInstance().getStatusMessageCooldownDate(dataIndicator)

        val now = Date()
        val difference = now.getTime() - storedCooldownDate.getTime()

        var cooldown = ResourcesUtil.getInteger(R.integer.status_message_cooldown_in_seconds).toLong() * 1000
        // A zero timestamp means no cooldown date is stored.
        if (cooldownDate.getTime() != 0L) {
            cooldown = cooldownDate.getTime() - storedCooldownDate.getTime()
        }

        return difference >= cooldown
    }

    /**
     * Checks if the provided [StatusMessage] has started and has not ended yet.
     */
    private fun isMessageActive(message: StatusMessage?): Boolean {
        // A null message or an unparseable end date counts as inactive. Only the end date is
        // checked.
        if (message != null) {
            val endDate = DateTimeUtils.parseDateTimeUtc(message.getEndDate())
            if (endDate != null) {
                return endDate.isAfterNow()
            }
        }

        return false
    }

    fun interface StatusMessageCallback {
        fun onStatusMessage(statusMessage: StatusMessage)
    }

    /**
     * Requests the status message and notifies the provided [StatusMessageCallback].
     */
    private fun requestStatusMessage(dataIndicator: Int, callback: StatusMessageCallback) {
        // Save the current timestamp
        SharedPreferencesLocalStorage.getInstance().storeStatusMessageRequestDate(Date(), dataIndicator)

        terraApi.getStatusMessage(dataIndicator).enqueue({ networkResponse -> this.onStatusMessageResponse(callback, networkResponse) })
    }

    private fun onStatusMessageResponse(callback: StatusMessageCallback, networkResponse: NetworkResponse<StatusMessage>) {
        val statusMessage = networkResponse.data
        if (statusMessage != null && isMessageActive(statusMessage)) {
            callback.onStatusMessage(statusMessage)
        }
    }

    /**
     * Checks if the cooldown has expired and requests the status message.
     */
    fun loadStatusMessage(dataIndicator: Int, callback: StatusMessageCallback) {
        // The stored cooldown date is dropped, so the next check falls back to the configured
        // interval until storeCooldown runs again.
        if (isCooldownActive(dataIndicator)) {
            // Remove cooldown date
            SharedPreferencesLocalStorage.getInstance().removeStatusMessageCooldownDate(dataIndicator)

            requestStatusMessage(dataIndicator, callback)
        }
    }

    /**
     * Stores the cooldown for a provided date. Cap the cooldown until the end of the status message.
     */
    fun storeCooldown(statusMessage: StatusMessage, dataIndicator: Int) {
        // The cooldown runs until the start of the next day. For example, at 14:30 it ends at
        // 00:00 tomorrow. If the message ends earlier, say at 20:00 today, the cooldown ends at
        // 20:00 instead.
        var cooldownDate: DateTime? = DateTimeUtils.now().plusDays(1).withTimeAtStartOfDay()
        val endDate = DateTimeUtils.parseDateTimeUtc(statusMessage.getEndDate())
        // Check if  cooldownDate is after endDate
        if (!cooldownDate!!.isBefore(endDate)) {
            cooldownDate = endDate
        }

        SharedPreferencesLocalStorage.getInstance().storeStatusMessageCooldownDate(cooldownDate?.toDate(), dataIndicator)
    }
}
