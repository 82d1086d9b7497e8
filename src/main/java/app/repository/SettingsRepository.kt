/*
 * Reads and writes app settings in the default SharedPreferences of ResourcesUtil.context, through
 * a singleton with @JvmStatic entry points for Java. Boolean reads return true when a key is
 * unset, and string reads fall back to a per-key default from getDefaultStringForKey. Writes use
 * apply(), so they are committed in the background.
 */
package app.repository

import android.os.Build
import androidx.preference.PreferenceManager
import app.util.ResourcesUtil
import app.util.CrashReporter

object SettingsRepository : BaseRepository() {

    @JvmStatic
    fun getBooleanPreference(preferenceKey: String?): Boolean {
        val preferencesManager = PreferenceManager.getDefaultSharedPreferences(ResourcesUtil.context)
        return preferencesManager.getBoolean(preferenceKey, true)
    }

    @JvmStatic
    fun getStringPreference(preferenceKey: String): String? {
        // The default is computed before the lookup, so an unknown key is reported to
        // CrashReporter even when a stored value exists.
        val defaultValue = getDefaultStringForKey(preferenceKey)

        val preferencesManager = PreferenceManager.getDefaultSharedPreferences(ResourcesUtil.context)
        return preferencesManager.getString(preferenceKey, defaultValue)
    }

    /**
     * Only dark_mode_theme_type has a default: follow_system on API 29 (Q) or later, and
     * auto_battery on API 28 or lower. Every other key, news_download_images included, logs an
     * IllegalStateException to CrashReporter and yields an empty string.
     */
    private fun getDefaultStringForKey(preferenceKey: String): String {
        var defaultValue = ""
        if (preferenceKey == "dark_mode_theme_type") {
            defaultValue = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                "follow_system"
            } else {
                "auto_battery"
            }
        } else if (preferenceKey == "news_download_images") {
            CrashReporter.logError(
                "SettingsRepository_getDefaultStringForPreferenceKey() - preferenceKey is not defined or not used for retrieving a String value, preferenceKey: $preferenceKey",
                IllegalStateException()
            )
        } else {
            CrashReporter.logError(
                "SettingsRepository_getDefaultStringForPreferenceKey() - preferenceKey is not defined or not used for retrieving a String value, preferenceKey: $preferenceKey",
                IllegalStateException()
            )
        }

        return defaultValue
    }

    @JvmStatic
    fun setBooleanPreference(value: Boolean, preferenceKey: String?) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(ResourcesUtil.context)
        val editor = preferences.edit()
        editor.putBoolean(preferenceKey, value).apply()
    }

    @JvmStatic
    fun setStringPreference(preferenceKey: String?, value: String?) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(ResourcesUtil.context)
        val editor = preferences.edit()
        editor.putString(preferenceKey, value).apply()
    }
}
