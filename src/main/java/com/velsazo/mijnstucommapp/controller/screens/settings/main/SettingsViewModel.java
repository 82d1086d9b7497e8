/*
 * Backs the settings screen by loading the menu modules from ConfigProviderSettingsMenu and the
 * current theme label once, at construction. It routes row clicks by module name to navigation, to
 * an email or support URL intent, or to the theme dialog event. The theme is stored as the string
 * preference "dark_mode_theme_type". setThemeType writes it, applies it, reloads the label and
 * fires refreshEvent so the fragment closes the dialog and rebinds the rows. Row layouts call the
 * module checks and the icon and string resource getters for each module.
 */
package com.velsazo.mijnstucommapp.controller.screens.settings.main;

import android.os.Build;

import androidx.lifecycle.MutableLiveData;

import app.base.BaseViewModel;
import app.repository.SettingsRepository;
import app.util.CommonIntentsUtils;
import app.util.DarkModeUtils;
import app.util.ResourcesUtil;
import app.util.StringUtils;

import com.velsazo.mijnstucommapp.config.ConfigProviderSettings;
import com.velsazo.mijnstucommapp.config.ConfigProviderSettingsMenu;
import com.velsazo.mijnstucommapp.models.config.ConfigModule;
import com.velsazo.rocwestbrabant.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.livedata.SingleLiveEvent;

public class SettingsViewModel extends BaseViewModel {

    public final MutableLiveData<List<ConfigModule>> modules = new MutableLiveData<>();

    /**
     * Display text of the current theme, resolved from the theme's label resource.
     */
    public final MutableLiveData<String> themeTypeName = new MutableLiveData<>();
    public final SingleLiveEvent<DarkModeUtils.ThemeMode> themeTypeSelected = new SingleLiveEvent<>();

    /**
     * Signal-only event; its payload carries no meaning, and the fragment ignores it.
     */
    public final SingleLiveEvent<Object> refreshEvent = new SingleLiveEvent<>();

    private final ConfigProviderSettingsMenu settingsMenu;

    public SettingsViewModel() {
        this.settingsMenu = new ConfigProviderSettingsMenu();

        this.loadSettingsModules();
        this.loadThemeType();
    }

    private void loadSettingsModules() {
        modules.setValue(settingsMenu.getSettingsModules());
    }

    private void loadThemeType() {
        String themeTypePref = SettingsRepository.getStringPreference("dark_mode_theme_type");
        // A stored key is upper-cased with Locale.ROOT and looked up as an enum constant name, so
        // it must match a constant apart from case, or Enum.valueOf throws
        // IllegalArgumentException. With nothing stored, Android 10 (API 29, Q) and later default
        // to FOLLOW_SYSTEM and older versions to AUTO_BATTERY.
        DarkModeUtils.ThemeMode themeMode = StringUtils.isNotNullOrEmpty(themeTypePref) ?
                Enum.valueOf(DarkModeUtils.ThemeMode.class, themeTypePref.toUpperCase(Locale.ROOT)) :
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                        DarkModeUtils.ThemeMode.FOLLOW_SYSTEM :
                        DarkModeUtils.ThemeMode.AUTO_BATTERY;
        themeTypeName.setValue(ResourcesUtil.getString(themeMode.getLabelRes()));
    }

    /**
     * Does nothing when the configured support address is empty.
     */
    private static void openFeedbackEmail() {
        String supportEmail = new ConfigProviderSettings().emailSupport();
        if (!supportEmail.isEmpty()) {
            CommonIntentsUtils.sendEmail(supportEmail);
        }
    }

    private static void openSupportUrl() {
        String supportUrl = new ConfigProviderSettings().urlSupport();
        if (!supportUrl.isEmpty()) {
            CommonIntentsUtils.openWebsiteInCustomTab(supportUrl);
        }
    }

    /**
     * Uses the same resolution and defaults as loadThemeType; keep the two in step, or the dialog
     * preselects a different theme than the label shows.
     */
    private DarkModeUtils.ThemeMode currentThemeType() {
        String themeTypePref = SettingsRepository.getStringPreference("dark_mode_theme_type");
        DarkModeUtils.ThemeMode themeType = StringUtils.isNotNullOrEmpty(themeTypePref) ?
                Enum.valueOf(DarkModeUtils.ThemeMode.class, themeTypePref.toUpperCase(Locale.ROOT)) :
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                        DarkModeUtils.ThemeMode.FOLLOW_SYSTEM :
                        DarkModeUtils.ThemeMode.AUTO_BATTERY;
        return themeType;
    }

    /**
     * Only the image-download module reads the stored preference; every other module reports
     * false.
     */
    public boolean isImageDownloadEnabled(ConfigModule module) {
        if ("limit_image_downloads".equals(module.name())) {
            return SettingsRepository.getBooleanPreference("news_download_images");
        }
        return false;
    }

    /**
     * The preference is written before applyThemeFromSettings and loadThemeType, so both read the
     * new value. refreshEvent fires last, so rebound rows see the updated label.
     */
    public void setThemeType(DarkModeUtils.ThemeMode themeType) {
        SettingsRepository.setStringPreference("dark_mode_theme_type", themeType.getKey());
        DarkModeUtils.applyThemeFromSettings();
        loadThemeType();
        refreshEvent.call();
    }

    /**
     * Dispatches on the module name; an unrecognised name is logged with an IllegalStateException
     * rather than thrown, so the click just does nothing.
     */
    public void onSettingsItemClick(ConfigModule module) {
        switch (module.name()) {
            case "manage_notifications":
                navigate(R.id.action_Settings_to_NotificationSettings, false);
                break;
            case "faq":
                openSupportUrl();
                break;
            case "feedback":
                openFeedbackEmail();
                break;
            case "disclaimer":
                navigate(R.id.action_Settings_to_Disclaimer, false);
                break;
            case "privacy_statement":
                navigate(R.id.action_Settings_to_Privacy, false);
                break;
            case "manage_timetable_subscriptions":
                navigate(R.id.action_Settings_to_TimetableSettings, false);
                break;
            case "external_access":
                navigate(R.id.action_Settings_to_FollowFunction, false);
                break;
            case "manage_pass_code":
                navigate(R.id.action_Settings_to_PasscodeSettings, false);
                break;
            case "toggle_dark_mode":
                // Does not change the theme here; it publishes the current theme so the fragment
                // opens the dialog with it preselected.
                themeTypeSelected.setValue(currentThemeType());
                break;
            case "beta_tester":
                navigate(R.id.action_Settings_to_Beta_Tester, false);
                break;
            default:
                logger.logError(
                        this.tag + "_onSettingsItemClick() - item.getModuleName() is unknown, item.getModuleName(): " + module.name(), new IllegalStateException()
                );
                break;
        }
    }

    public void setNewsDownloadImages(boolean isOn) {
        // The value comes before the key in this repository call.
        SettingsRepository.setBooleanPreference(isOn, "news_download_images");
    }

    public boolean isImageDownloadsModule(ConfigModule module) {
        return module.name().equals("limit_image_downloads");
    }

    public boolean isDarkModeModule(ConfigModule module) {
        return module.name().equals("toggle_dark_mode");
    }

    /**
     * A null or empty module yields 0, meaning no resource; otherwise the icon comes from
     * SettingItems by module name.
     */
    public int getItemIconRes(ConfigModule module) {
        if (module == null || module.isEmpty())
            return 0;

        return SettingItems.getItem(module.name())
                .getIconResId();
    }

    public int getItemStringRes(ConfigModule module) {
        if (module == null || module.isEmpty())
            return 0;

        return SettingItems.getItem(module.name())
                .getStringResId();
    }

    /**
     * The list order is the order shown in the dialog. FOLLOW_SYSTEM is added only from Android 10
     * (Q), the same condition that picks it as the default. Because AUTO_BATTERY is always
     * present, the default theme is always in this list.
     */
    public List<DarkModeUtils.ThemeMode> availableThemeTypes() {
        List<DarkModeUtils.ThemeMode> result = new ArrayList<>();
        result.add(DarkModeUtils.ThemeMode.LIGHT_THEME);
        result.add(DarkModeUtils.ThemeMode.DARK_THEME);
        result.add(DarkModeUtils.ThemeMode.AUTO_BATTERY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            result.add(DarkModeUtils.ThemeMode.FOLLOW_SYSTEM);
        }
        return result;
    }
}
