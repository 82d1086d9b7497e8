/*
 * Reports whether the device has a usable network. From API 23 it checks the active network's
 * capabilities for Wi-Fi or cellular transport; below that, it only checks that active network
 * info exists. A NullPointerException during the check yields false.
 */
package app.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import androidx.annotation.RequiresApi

object NetworkUtils : AppContextBase() {

    @JvmStatic
    fun isNetworkAvailable(): Boolean {
        val connectivityService = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                hasNetworkTransport(connectivityService)
            } else {
                hasActiveNetworkInfo(connectivityService)
            }
        } catch (e: NullPointerException) {
            false
        }
    }

    private fun hasActiveNetworkInfo(connectivityService: ConnectivityManager?): Boolean {
        return connectivityService?.activeNetworkInfo != null
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private fun hasNetworkTransport(connectivityService: ConnectivityManager): Boolean {
        val network = connectivityService.getNetworkCapabilities(connectivityService.activeNetwork)
        // A null capabilities result, such as when there is no active network, gives false. So
        // does a network whose only transport is, for example, Ethernet.
        return (network != null && network.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || network != null && network.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
    }
}
