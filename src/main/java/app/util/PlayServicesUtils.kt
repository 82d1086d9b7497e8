package app.util

import com.google.android.gms.common.GoogleApiAvailability

object PlayServicesUtils: AppContextBase() {
    @JvmStatic
    fun isGooglePlayServicesAvailable(): Boolean {
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        // A result of 0 means the services are available
        return googleApiAvailability.isGooglePlayServicesAvailable(context) == 0
    }
}
