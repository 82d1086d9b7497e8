/*
 * Asks Firebase Messaging for the device push token asynchronously and stores it in
 * shared-preferences storage only when that task succeeds. A failed task stores nothing, since no
 * failure listener is added.
 */
package app.repository

import com.google.firebase.messaging.FirebaseMessaging
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage

class PushTokenRepository() : BaseRepository() {
    fun fetchDeviceToken() {
        FirebaseMessaging.getInstance().token.addOnSuccessListener { token -> onTokenReceived(this, token) }
    }

    private fun onTokenReceived(repository: PushTokenRepository, token: String) {
        repository.storeDeviceToken(token)
    }

    fun storeDeviceToken(deviceToken: String) {
        SharedPreferencesLocalStorage.getInstance().storeDeviceToken(deviceToken)
    }
}
