package app.util

object PlayServicesUtils: AppContextBase() {
    @JvmStatic
    fun isGooglePlayServicesAvailable(): Boolean {
        val googleApiAvailability = e4.e_2.m()
        // A result of 0 means the services are available
        return googleApiAvailability.g(context) == 0
    }
}
