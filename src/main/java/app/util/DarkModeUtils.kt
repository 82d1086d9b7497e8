/*
 * Sets the app-wide AppCompat night mode from stored settings and reports whether dark mode is
 * currently in effect. applyThemeFromSettings checks the dark mode config, reads the stored theme
 * key and hands it to applyThemeMode, which maps it to a delegate mode. isDarkModeActive later
 * reads that delegate mode back and resolves the system and battery cases at the moment it is
 * called.
 */
package app.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.PowerManager
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatDelegate
import app.repository.SettingsRepository
import com.velsazo.mijnstucommapp.config.ConfigProviderDarkMode
import com.velsazo.rocwestbrabant.R

object DarkModeUtils : AppContextBase() {

    /**
     * Each key is matched against the stored preference string in applyThemeMode.
     */
    enum class ThemeMode(val id: Int, val key: String, @StringRes val labelRes: Int) {
        LIGHT_THEME(0, "light_theme", R.string.settings_dark_mode_dialog_light),
        DARK_THEME(1, "dark_theme", R.string.settings_dark_mode_dialog_dark),
        AUTO_BATTERY(2, "auto_battery", R.string.settings_dark_mode_dialog_battery),
        FOLLOW_SYSTEM(3, "follow_system", R.string.settings_dark_mode_dialog_system)
    }

    private fun applyThemeMode(themeModeKey: String?) {
        // A null or unrecognised key falls to the else branch and gives the light mode.
        when(themeModeKey) {
            ThemeMode.LIGHT_THEME.key -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            ThemeMode.DARK_THEME.key -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            ThemeMode.AUTO_BATTERY.key -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY)
            ThemeMode.FOLLOW_SYSTEM.key -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            else -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }
    }

    @JvmStatic
    fun applyThemeFromSettings(){
        val configProviderDarkMode = ConfigProviderDarkMode()
        // When the config disables dark mode, the stored choice is ignored and light is forced.
        if(configProviderDarkMode.isEnabled()) {
            val key = SettingsRepository.getStringPreference("dark_mode_theme_type")
            applyThemeMode(key)
        } else {
            applyThemeMode(ThemeMode.LIGHT_THEME.key)
        }
    }

    @JvmStatic
    val isDarkModeActive: Boolean
        @SuppressLint("SwitchIntDef")
        get() = when (AppCompatDelegate.getDefaultNightMode()) {
            AppCompatDelegate.MODE_NIGHT_NO -> false
            AppCompatDelegate.MODE_NIGHT_YES -> true
            AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM -> (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
                    Configuration.UI_MODE_NIGHT_YES
            AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY -> {
                val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
                powerManager.isPowerSaveMode
            }
            AppCompatDelegate.MODE_NIGHT_UNSPECIFIED -> false
            else -> false
        }
}
