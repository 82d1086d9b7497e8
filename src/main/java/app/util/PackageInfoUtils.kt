/*
 * Reads this app's package data and tracks version changes between launches.
 * shouldClearNetworkCacheAfterUpdate compares the installed version code with the stored one, then
 * stores the installed code. It returns true only when the stored code is lower, that is, on the
 * first run after an update. A stored -1 or a higher stored code gives false.
 */
package app.util

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import androidx.core.content.pm.PackageInfoCompat
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage

object PackageInfoUtils : AppContextBase() {

    @JvmStatic
    val buildConfigVersionName: String?
        get() {
            try {
                return context.packageManager.getPackageInfo(context.packageName, 0).versionName
            } catch (ex: PackageManager.NameNotFoundException) {
                CrashReporter.logError("packageInfoUtils" + "_getBuildConfigVersionName: NameNotFoundException.", PackageManager.NameNotFoundException())
                return null
            }
        }

    @JvmStatic
    val packageName: String
        get() = context.packageName


    private fun compareVersions(activeVersionCode: Int, storedVersionCode: Int): VersionState {
        when {
            // The -1 check comes first, so -1 yields FIRST_TIME even though it is lower than the
            // active code.
            storedVersionCode == -1 -> return VersionState.FIRST_TIME
            storedVersionCode < activeVersionCode -> return VersionState.FIRST_TIME_VERSION
            storedVersionCode > activeVersionCode -> return VersionState.NORMAL
        }
        return VersionState.NORMAL
    }


    @SuppressLint("ApplySharedPref", "WrongConstant")
    @JvmStatic
    fun shouldClearNetworkCacheAfterUpdate(): Boolean {
        // If the package lookup fails, this default makes the method return false and leaves the
        // stored code unchanged.
        var versionState = VersionState.NORMAL // Force defensive default
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            val storedVersionCode = SharedPreferencesLocalStorage.getInstance().appVersion
            // The long version code is narrowed to Int to match the stored Int value.
            val activeVersionCode = PackageInfoCompat.getLongVersionCode(packageInfo).toInt()

            versionState = compareVersions(activeVersionCode, storedVersionCode)
            // The code is saved on every call, so a second call within the same version returns
            // false.
            SharedPreferencesLocalStorage.getInstance().updateAppVersion(activeVersionCode)
        } catch (ex: PackageManager.NameNotFoundException) {
            CrashReporter.logError("packageInfoUtils" + "_shouldRemoveNetworkCacheDueToUpdate: " +
                    "Unable to determine current app version from package manager. " +
                    "Defensively assuming normal app start.", PackageManager.NameNotFoundException())
        }

        return versionState == VersionState.FIRST_TIME_VERSION
    }

    // Possible returned values of update check.
    enum class VersionState {
        FIRST_TIME,
        FIRST_TIME_VERSION,
        NORMAL
    }
}
