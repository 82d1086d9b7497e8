/*
 * Logs the user out in stages. logout() first starts deleting any presence registration, cancels
 * check-in alarms when check-in is enabled, and starts an MSAL sign-out when that login type is
 * configured. It then sends one of two backend logout calls, chosen by the isNotParent flag. The
 * presence, MSAL and backend calls report through callbacks and are not awaited in order. Local
 * cleanup in performLogout runs only from the backend call's callback, and only on success, or on
 * 401 for the normal call.
 */
package app.util

import android.accounts.NetworkErrorException
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import app.client.ClientApplicationHolder
import app.network.NetworkResponse
import app.repository.SpaceRegistrationRepository
import com.microsoft.identity.client.IPublicClientApplication
import com.microsoft.identity.client.ISingleAccountPublicClientApplication
import com.microsoft.identity.client.PublicClientApplication
import com.microsoft.identity.client.exception.MsalException
import com.velsazo.mijnstucommapp.config.ConfigProviderCheckIn
import com.velsazo.mijnstucommapp.config.ConfigProviderLogin
import com.velsazo.mijnstucommapp.controller.screens.login.LoginType
import com.velsazo.mijnstucommapp.models.storage.FileLocalStorage
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage
import com.velsazo.rocwestbrabant.R

object LogoutHelper {

    /**
     * For each stored space registration, cancels its check-in alarms and passes it to the
     * repository's registerSpace. An empty list does nothing.
     */
    private fun cancelSpaceAlarms(context: Context) {
        val checkInLocations = FileLocalStorage.getInstance().spaceRegistrations
        val spaceRegistrationRepository = SpaceRegistrationRepository()

        // Cancel all the alarms at the starts of the spaces
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        for (checkInLocation in checkInLocations) {
            CheckInAlarms.cancelCheckIn(checkInLocation, context, alarmManager)
            spaceRegistrationRepository.registerSpace(checkInLocation)
        }
    }


    private fun cancelNotifications(context: Context) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancelAll()
    }


    private fun clearGlideCacheAsync(context: Context) {
        // Runs on a new thread because Glide's clearDiskCache must not be called on the main
        // thread.
        Thread { clearGlideCache(context) }.start()
    }


    private fun clearGlideCache(context: Context) {
        com.bumptech.glide.Glide.get(context).clearDiskCache()
    }


    /**
     * Empties both local stores and the response cache of the client application holder.
     */
    private fun flushStorage() {
        SharedPreferencesLocalStorage.getInstance().flush()
        FileLocalStorage.getInstance().flush()
        ClientApplicationHolder.getInstance().responseCache.clear()
    }


    @JvmStatic
    fun logout(onComplete: Runnable?, context: Context) {
        unregisterPresenceRegistration()

        if (ConfigProviderCheckIn().isEnabled) {
            cancelSpaceAlarms(context)
        }

        if (ConfigProviderLogin(CrashLogger.instance).getLoginType() == LoginType.MSAL) {
            signOutAzureAccount(context)
        }

        // A true isNotParent selects the standard logout endpoint; otherwise the external logout
        // endpoint is called.
        if (SharedPreferencesLocalStorage.getInstance().isNotParent) {
            requestLogout(onComplete, context)
        } else {
            requestExternalLogout(onComplete, context)
        }
    }

    // Runs once the logout request has returned, so after cancelSpaceAlarms
    private fun performLogout(onComplete: Runnable?, context: Context) {
        clearGlideCacheAsync(context)
        cancelNotifications(context)
        flushStorage()
        // Written after flushStorage, so whatever the flush clears is cleared before this logout
        // time is stored.
        SharedPreferencesLocalStorage.getInstance().storeStudentLogoutTime(DateTimeUtils.now())
        if (onComplete != null) {
            onComplete.run()
        }
    }


    private fun signOutAzureAccount(context: Context) {
        try {
            // Client creation reports through the listener, which signs the account out once the
            // client exists.
            val callback = SingleAccountCreatedListener()
            PublicClientApplication.createSingleAccountPublicClientApplication(context, getAuthConfigResId(), callback)
        } catch (e: IllegalArgumentException) {
            CrashReporter.logError("LogoutHelper _setupSingleAccountPublicClientApplicationAndSignOut() - something went wrong: ${e.message}", Exception(e))
        }
    }

    /**
     * Signs out as soon as the single-account client is created. Creation and sign-out errors are
     * only logged and do not stop the rest of the logout.
     */
    class SingleAccountCreatedListener : IPublicClientApplication.ISingleAccountApplicationCreatedListener {
        override fun onCreated(application: ISingleAccountPublicClientApplication) {
            application.signOut(SignOutCallbackImpl())
        }

        override fun onError(exception: MsalException) {
            CrashReporter.logError("LogoutHelper _setupSingleAccountApp() onError(), exception: $exception", Throwable(exception))
        }

        class SignOutCallbackImpl : ISingleAccountPublicClientApplication.SignOutCallback {
            override fun onSignOut() {
                // All good
            }

            override fun onError(exception: MsalException) {
                CrashReporter.logError("LogoutHelper _signOutAzureAccount() onError(), exception: $exception", Throwable(exception))
            }
        }
    }


    private fun unregisterPresenceRegistration() {
        val eventId = SharedPreferencesLocalStorage.getInstance().registeredPresenceRegistrationEvent
        // With an empty stored event id, no delete request is sent.
        if (eventId.isNotEmpty()) {
            // The ?. calls skip the request without notice when the holder or its apiService is
            // null.
            val apiService = ClientApplicationHolder.getInstance()?.apiService
            val networkCall = apiService?.deletePresence(eventId)
            networkCall?.enqueue { networkResponse -> handlePresenceUnregisterResponse(networkResponse) }
        }
    }


    private fun handlePresenceUnregisterResponse(networkResponse: NetworkResponse<*>) {
        // The stored event and beacon are cleared only on success. On error they stay stored and
        // the error details are logged.
        if (networkResponse.error == null) {
            SharedPreferencesLocalStorage.getInstance().unregisterPresenceRegistrationEvent()
            SharedPreferencesLocalStorage.getInstance().unregisterPresenceRegistrationBeacon()
        } else {
            CrashReporter.logError("LogoutHelper _unregisterForPresenceRegistration() - something went wrong, " +
                    "networkResponse: ${networkResponse.error.error} ${networkResponse.error.description} " +
                    "with code: ${networkResponse.error.code}",
                NetworkErrorException(networkResponse.error.message))
        }
    }


    private fun requestLogout(onComplete: Runnable?, context: Context) {
        val apiService = ClientApplicationHolder.getInstance()?.apiService
        val networkCall = apiService?.logout()
        // A 401 still runs the local cleanup. Code -200 only shows the internet-required toast.
        // Any other error does nothing here, so local data is kept.
        networkCall?.enqueue { networkResponse ->
            if (networkResponse.error == null || networkResponse.error.code == 401) {
                performLogout(onComplete, context)
            } else if (networkResponse.error != null && networkResponse.error.code == -200) {
                ViewUtils.showToast(context, context.getString(R.string.error_internet_required))
            }
        }
    }


    private fun requestExternalLogout(onComplete: Runnable?, context: Context) {
        val apiService = ClientApplicationHolder.getInstance().apiService
        val networkCall = apiService?.logoutExternal()
        // Unlike requestLogout, every error here, including 401, skips performLogout.
        networkCall?.enqueue { networkResponse ->
            if (networkResponse.error == null) {
                performLogout(onComplete, context)
            }
        }
    }


    private fun getAuthConfigResId(): Int {
        // Any environment other than TEST or ACC uses the production MSAL config file.
        return when (getEnvironmentType()) {
            TEST -> R.raw.auth_config_single_account_test
            ACC -> R.raw.auth_config_single_account_acc
            PROD -> R.raw.auth_config_single_account_prod
            else -> R.raw.auth_config_single_account_prod
        }
    }
}
