/*
 * Version checks used to decide whether the installed app must be updated, comparing the
 * configured minimum version with the build's version name as loose semantic versions.
 */
package app.util

import com.velsazo.mijnstucommapp.config.ConfigProviderAppVersion
import com.vdurmont.semver4j.Semver
import com.vdurmont.semver4j.SemverException

object ForceUpdateHelper : AppContextBase() {

    @JvmStatic
    fun isWithinRange(min: Int, max: Int, value: Int): Boolean {
        // With a positive min, the range is min inclusive to max exclusive. Otherwise only the
        // upper bound counts, and a max of 0 or below always gives false; e.g. min 0, max 5, value
        // 3 gives true.
        if (min > 0) {
            return (value >= min) && (value < max)
        } else {
            return (max > 0) && (value < max)
        }
    }

    @JvmStatic
    fun isGreaterThan(x: Int, y: Int): Boolean {
        return x > y
    }

    @JvmStatic
    fun isUpdateRequired(
        minimumVersion: String?,
        currentVersion: String?
    ): Boolean {
        var isUpdateRequired = false
        // A missing version on either side means no update is required, and a string Semver cannot
        // parse is logged and also leaves false.
        if(minimumVersion.isNullOrEmpty() || currentVersion.isNullOrEmpty()) return isUpdateRequired

        try {
            val minimumVersionCode = Semver(minimumVersion, Semver.SemverType.LOOSE)
            val currentVersionCode = Semver(currentVersion, Semver.SemverType.LOOSE)
            isUpdateRequired = minimumVersionCode.isGreaterThan(currentVersionCode)
        } catch (ex: SemverException) {
            val errorMsg = "ForceUpdateHelper_isUpdateRequired: caught exception. minimumVersion=$minimumVersion currentVersion=$currentVersion"
            logError(errorMsg, java.lang.Exception(errorMsg, ex))
        }

        return isUpdateRequired
    }

    @JvmStatic
    fun isUpdateRequiredFromConfig(configProviderAppVersion: ConfigProviderAppVersion): Boolean {
        return isUpdateRequired(configProviderAppVersion.minimumAppVersion(), PackageInfoUtils.buildConfigVersionName)
    }
}
