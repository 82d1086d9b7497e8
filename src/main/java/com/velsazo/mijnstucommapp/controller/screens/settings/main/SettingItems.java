/*
 * Maps the names of settings modules from the config to the icon and title shown for each settings
 * item. getItem finds a constant by upper-casing the module name. Config names must therefore
 * spell a constant exactly, apart from letter case.
 */
package com.velsazo.mijnstucommapp.controller.screens.settings.main;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.velsazo.rocwestbrabant.R;

import java.util.Locale;

/**
 * The icon and title of each settings item, by the name of its config module.
 */
public enum SettingItems {
    MANAGE_NOTIFICATIONS(R.drawable.ic_settings_notifications, R.string.settings_manage_notifications),
    MANAGE_TIMETABLE_SUBSCRIPTIONS(R.drawable.ic_menu_timetable, R.string.settings_manage_timetable_subscriptions),
    MANAGE_PASS_CODE(R.drawable.ic_settings_pass_code, R.string.settings_manage_pass_code),
    TOGGLE_DARK_MODE(R.drawable.ic_settings_dark_mode, R.string.settings_toggle_dark_mode),
    LIMIT_IMAGE_DOWNLOADS(R.drawable.ic_settings_image_downloads, R.string.settings_limit_image_downloads),
    EXTERNAL_ACCESS(R.drawable.ic_person, R.string.settings_external_access),
    FAQ(R.drawable.ic_menu_faq, R.string.settings_faq),
    FEEDBACK(R.drawable.ic_settings_feedback, R.string.settings_feedback),
    DISCLAIMER(R.drawable.ic_settings_disclaimer, R.string.settings_disclaimer),
    PRIVACY_STATEMENT(R.drawable.ic_settings_privacy, R.string.settings_privacy_statement),
    BETA_TESTER(R.drawable.ic_settings_beta_tester, R.string.settings_beta_tester);

    @DrawableRes
    private final int iconResId;
    @StringRes
    private final int stringResId;

    SettingItems(@DrawableRes int iconResId, @StringRes int stringResId) {
        this.iconResId = iconResId;
        this.stringResId = stringResId;
    }

    /**
     * The item of a module name, e.g. "manage_pass_code".
     */
    public static SettingItems getItem(String moduleName) {
        // Locale.ROOT keeps the result the same in every device language, e.g. a Turkish locale
        // would turn the i in "limit_image_downloads" into a dotted capital and no constant would
        // match. An unknown name makes valueOf throw IllegalArgumentException, and a null name
        // throws NullPointerException.
        return valueOf(moduleName.toUpperCase(Locale.ROOT));
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getStringResId() {
        return stringResId;
    }
}
