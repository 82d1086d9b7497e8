/*
 * Turns color strings from the "student_support" module config into Android color ints, and maps
 * status strings onto StudentSupportStatus. Every color getter follows the same path: an empty
 * string skips parsing, a string Color.parseColor rejects is logged, and both cases fall through
 * to a bundled resource color. The status mapping also never throws and falls back to UNKNOWN.
 */
package com.velsazo.mijnstucommapp.config

import android.graphics.Color
import app.util.CrashReporter
import app.util.ResourcesUtil
import com.velsazo.mijnstucommapp.controller.screens.student_support.detail.StudentSupportStatus
import com.velsazo.rocwestbrabant.R
import java.util.Locale

class ConfigProviderStudentSupport: BaseConfigProvider() {

    override fun moduleName(): String {
        return "student_support"
    }

    fun getAddTicketButtonColor(): Int {
        val addTicketButtonColor = getStringWithVisibilityCheck("add_ticket_button_color")

        // An empty value goes straight to the fallback without logging. Color.parseColor accepts
        // forms such as "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException for anything
        // else.
        if (addTicketButtonColor.isNotEmpty()) {
            try {
                return Color.parseColor(addTicketButtonColor)
            } catch (e: IllegalArgumentException) {
                // The error is only logged, not rethrown, so control continues to the default_blue
                // fallback.
                CrashReporter.logError(this.getBaseConfigTag() + "_getAddTicketButtonColor() - addTicketButtonColor could not be parsed to Color, ${e.message}, addTicketButtonColor: $addTicketButtonColor", IllegalStateException())
            }
        }

        return ResourcesUtil.getColor(R.color.default_blue)
    }

    fun getOverlayBackgroundColor(): Int {
        val overlayBackgroundColor = getStringWithVisibilityCheck("overlay_background_color")

        if (overlayBackgroundColor.isNotEmpty()) {
            try {
                return Color.parseColor(overlayBackgroundColor)
            } catch (e: IllegalArgumentException) {
                CrashReporter.logError(this.getBaseConfigTag() + "_getOverlayBackgroundColor() - overlayBackgroundColor could not be parsed to Color, ${e.message}, overlayBackgroundColor: $overlayBackgroundColor", IllegalStateException())
            }
        }

        return ResourcesUtil.getColor(R.color.default_blue)
    }

    fun getOverlayTextColor(): Int {
        val overlayTextColor = getStringWithVisibilityCheck("overlay_text_color")

        if (overlayTextColor.isNotEmpty()) {
            try {
                return Color.parseColor(overlayTextColor)
            } catch (e: IllegalArgumentException) {
                CrashReporter.logError(this.getBaseConfigTag() + "_getOverlayTextColor() - overlayTextColor could not be parsed to Color, ${e.message}, overlayTextColor: $overlayTextColor", IllegalStateException())
            }
        }

        // Unlike the other color getters, which fall back to default_blue, the overlay text falls
        // back to white20.
        return ResourcesUtil.getColor(R.color.white20)
    }

    fun getStudentSupportIndicatorColor(studentSupportStatus: StudentSupportStatus): Int {
        // The config key is the status's own key, so each status can carry its own indicator
        // color.
        val studentSupportIndicatorColor = getStringWithVisibilityCheck(studentSupportStatus.key)

        if (studentSupportIndicatorColor.isNotEmpty()) {
            try {
                return Color.parseColor(studentSupportIndicatorColor)
            } catch (e: IllegalArgumentException) {
                CrashReporter.logError(this.getBaseConfigTag() + "_getTicketIndicatorColor() - ticketIndicatorColor could not be parsed to Color, ${e.message}, ticketIndicatorColor: $studentSupportIndicatorColor", IllegalStateException())
            }
        }

        return ResourcesUtil.getColor(R.color.default_blue)
    }

    fun getStudentSupportStatusForString(string: String?): StudentSupportStatus {
        try {
            // Uppercasing with Locale.ROOT lets a lower-case value match the upper-case constant
            // of the same name on any device locale. Null returns UNKNOWN without logging.
            return string?.uppercase(Locale.ROOT)?.let { StudentSupportStatus.valueOf(it) } ?: StudentSupportStatus.UNKNOWN
        } catch (e: IllegalArgumentException) {
            // Reached when no constant has that name, because valueOf throws. The error is logged
            // and UNKNOWN is returned.
            CrashReporter.logError(this.getBaseConfigTag() + "_getStringResIdForIssueStatus() - something went wrong, status: $string", Exception(e))
            return StudentSupportStatus.UNKNOWN
        }
    }

}
