package startup

/**
 * A problem found at start-up; each one gets its own full-screen overlay.
 */
enum class StartupStatus {
    NO_CONFIG,
    FORCED_UPDATE,
    DEPRECATED,
    OBSOLETE,
    NO_INTERNET
}
