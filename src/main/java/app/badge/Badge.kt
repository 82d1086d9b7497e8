package app.badge

/**
 * The count shown on the menu item of a config module, e.g. "notification_center".
 */
data class Badge(val moduleKey: String, val count: Int?)
