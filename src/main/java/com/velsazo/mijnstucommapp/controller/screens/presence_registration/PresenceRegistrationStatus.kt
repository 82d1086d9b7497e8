/*
 * Maps each presence-registration state to the icon, title, description and action button shown
 * for it. A resource id of 0 means no resource: several states have no description and
 * REGISTER_EVENT has no title either, so callers must check for 0 before resolving an id. In every
 * entry the button is visible exactly when its text and background ids are non-zero, so adding a
 * visible button needs both.
 */
package com.velsazo.mijnstucommapp.controller.screens.presence_registration

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.velsazo.rocwestbrabant.R

/***
 * The current status of the presence registration, with the resources used to display it.
 */
enum class PresenceRegistrationStatus(
    @DrawableRes val iconRes: Int,
    @StringRes val titleRes: Int,
    @StringRes val descriptionRes: Int,
    val buttonVisible: Boolean,
    @StringRes val buttonTextRes: Int,
    @DrawableRes val buttonBackgroundRes: Int
) {
    /**
     * States without a button pass 0 for both the button text and its background.
     */
    NO_INTERNET(R.drawable.ic_no_internet, R.string.presence_registration_no_internet_title, R.string.presence_registration_no_internet_description, false, 0, 0),
    NO_BLUETOOTH_ENABLED(R.drawable.ic_no_bluetooth, R.string.presence_registration_enable_bluetooth_title, R.string.presence_registration_enable_bluetooth, true, R.string.presence_registration_button_enable_bluetooth, R.drawable.bg_rounded_blue),
    NO_LOCATION_PERMISSION(R.drawable.ic_no_location, R.string.presence_registration_enable_location_permission_title, R.string.presence_registration_enable_location_permission, true, R.string.presence_registration_enable_location_permission_button_settings, R.drawable.bg_rounded_blue),
    NO_LOCATION_ENABLED(R.drawable.ic_no_location, R.string.presence_registration_enable_location_title, R.string.presence_registration_enable_location, true, R.string.presence_registration_button_settings, R.drawable.bg_rounded_blue),
    /**
     * Both register states use a green button and have no description.
     */
    REGISTER_ROOM(R.drawable.ic_register_class, R.string.presence_registration_register_description, 0, true, R.string.presence_registration_button_register, R.drawable.bg_rounded_green),
    REGISTER_EVENT(R.drawable.ic_register_class, 0, 0, true, R.string.presence_registration_button_register, R.drawable.bg_rounded_green),
    /**
     * Present at an event shows no button, while PRESENT_ROOM offers deregistering on a red one.
     */
    PRESENT_EVENT(R.drawable.ic_present, R.string.presence_registration_present_title, 0, false, 0, 0),
    PRESENT_ROOM(R.drawable.ic_present, R.string.presence_registration_present_title, 0, true, R.string.presence_registration_button_deregister, R.drawable.bg_rounded_red),
    LEFT_EARLY(R.drawable.ic_left_early, R.string.presence_registration_left_early, 0, false, 0, 0),
    WRONG_ROOM(R.drawable.ic_wrong_room, R.string.presence_registration_wrong_room_title, R.string.presence_registration_wrong_room, false, 0, 0),
    NO_CLASSES(R.drawable.ic_no_classes, R.string.presence_registration_no_lectures_title, R.string.presence_registration_no_lectures, false, 0, 0),
    ERROR(R.drawable.ic_error_presence_registration, R.string.presence_registration_cant_register_title, R.string.presence_registration_cant_register, false, 0, 0),
}
