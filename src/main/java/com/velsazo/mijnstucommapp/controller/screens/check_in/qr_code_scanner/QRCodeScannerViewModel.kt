package com.velsazo.mijnstucommapp.controller.screens.check_in.qr_code_scanner

import android.app.AlarmManager
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.base.BaseViewModel
import app.livedata.SingleLiveEvent
import app.repository.SpaceRegistrationRepository
import app.resource.ErrorType
import app.resource.Resource
import app.util.CheckInAlarms
import app.util.ResourcesUtil
import com.velsazo.mijnstucommapp.VelsaZoApplication
import com.velsazo.mijnstucommapp.models.check_in.SpaceRegistration
import com.velsazo.rocwestbrabant.R

/**
 * A scanned code is a space's URL. A space the student is not registered at (registration id 0)
 * is checked in and its reminder armed; scanning a registered space checks out and ends it.
 */
class QRCodeScannerViewModel : BaseViewModel() {
    private val repository = SpaceRegistrationRepository()

    /** What the last scan led to. */
    @JvmField
    val message = MutableLiveData<String>()

    /** The scan failed, so the scanner waits for another code. */
    @JvmField
    val scanAgain = SingleLiveEvent<Any>()

    private val context: Context
        get() = VelsaZoApplication.getAppContext()

    private val alarmManager: AlarmManager
        get() = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    fun onCodeScanned(url: String) {
        onSuccess(repository.getSpaceRegistration(url)) { registration ->
            if (registration!!.id == 0) checkIn(url, registration) else checkOut(url, registration)
        }
    }

    private fun checkIn(url: String, registration: SpaceRegistration) {
        onSuccess(repository.registerSpaceAsync(registration)) {
            // The registration has its id now; the reminder is stored under it.
            onSuccess(repository.getSpaceRegistration(url)) { registered ->
                CheckInAlarms.scheduleCheckIn(registered, context, alarmManager)
                message.value = ResourcesUtil.getFormattedString(R.string.check_in_checked_in, registered?.space?.title ?: "")
            }
        }
    }

    private fun checkOut(url: String, registration: SpaceRegistration) {
        onSuccess(repository.unregisterSpace(url)) {
            CheckInAlarms.cancelCheckIn(registration, context, alarmManager)
            message.value = ResourcesUtil.getFormattedString(R.string.check_in_checked_out, registration.space?.title ?: "")
        }
    }

    /** Runs [action] with the data of a successful response; a failed one says why and scans again. */
    private fun <T> onSuccess(result: LiveData<Resource<T>>, action: (T?) -> Unit) {
        result.observeForever(object : Observer<Resource<T>> {
            override fun onChanged(value: Resource<T>) {
                if (value.status != ErrorType.RESPONSE) return
                result.removeObserver(this)
                if (value.isSuccess) {
                    action(value.data)
                } else {
                    // An unknown space id is a code of no space; anything else is a refused request.
                    message.value = ResourcesUtil.getString(if (value.error?.code == 404) R.string.check_in_unknown_code else R.string.check_in_failed)
                    scanAgain.call()
                }
            }
        })
    }
}
