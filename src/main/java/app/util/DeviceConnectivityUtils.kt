/*
 * Reports three device states from the context inherited from AppContextBase: whether Bluetooth is
 * on, whether the GPS provider is enabled, and whether coarse location permission is granted.
 */
package app.util

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.content.ContextCompat

object DeviceConnectivityUtils : AppContextBase() {

    /**
     * A device with no Bluetooth adapter gives null here, which reads as false.
     */
    @JvmStatic
    fun isBluetoothEnabled(): Boolean = BluetoothAdapter.getDefaultAdapter()?.isEnabled == true


    @JvmStatic
    fun isGpsEnabled(): Boolean = (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        .isProviderEnabled(LocationManager.GPS_PROVIDER)


    @JvmStatic
    fun hasCoarseLocationPermission(): Boolean = ContextCompat.checkSelfPermission(
        context, Manifest.permission.ACCESS_COARSE_LOCATION) ==  PackageManager.PERMISSION_GRANTED
}
