/*
 * Reports whether Google Play services are usable, checking against the app-level context. Any
 * result other than SUCCESS counts as unavailable.
 */
package app.util

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

object PlayServicesUtils: AppContextBase() {
    @JvmStatic
    fun isGooglePlayServicesAvailable(): Boolean {
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        return googleApiAvailability.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
    }
}
