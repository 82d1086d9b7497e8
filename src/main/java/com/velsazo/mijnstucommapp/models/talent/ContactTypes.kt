package com.velsazo.mijnstucommapp.models.talent

/**
 * Ways a vacancy can be contacted; value is the id the backend uses.
 */
enum class ContactTypes(val value: Int) {
    WEB(1),
    PHONE(2),
    EMAIL(3),
    WHATS_APP(4)
}
