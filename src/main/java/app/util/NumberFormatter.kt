/*
 * Formats and parses numeric strings. formatNumber rounds half-up to at most the given decimals
 * and drops trailing zeros. formatNumberString validates with isValidNumber, turns commas into
 * dots and reuses formatNumber. The parse helpers return zero for rejected or unconvertible input.
 */
package app.util

import java.math.RoundingMode
import java.text.DecimalFormat

object NumberFormatter {

    @JvmStatic
    fun formatNumber(number: Double?, decimals: Int): String {
        var formattedNumber = ""
        if (number != null) {
            val result = formatWithRounding(number, decimals, RoundingMode.HALF_UP)

            if (result != null) {
                formattedNumber = result
            }
        }

        return formattedNumber
    }

    private fun formatWithRounding(value: Double?, numDigitsAfterDecimal: Int, roundingMode: RoundingMode): String? {
        // With 1 decimal the pattern is #.#, so 1.25 gives 1.3 and 1.0 gives 1. With 0 or fewer
        // decimals the pattern is #, and 2.5 gives 3.
        val decimalFormat = if (numDigitsAfterDecimal > 0) DecimalFormat("#." + buildDecimalPattern(numDigitsAfterDecimal)) else DecimalFormat("#")
        decimalFormat.toLocalizedPattern()
        decimalFormat.roundingMode = roundingMode

        return decimalFormat.format(value)
    }


    @JvmStatic
    fun formatNumberString(number: String?, decimals: Int): String? {
        var newNumber: String? = number

        // Strings rejected by isValidNumber, including an empty one, are returned unchanged. A
        // null skips both checks and is formatted as 0.
        if (!isValidNumber(number) && newNumber != null) {
            return newNumber
        }

        var newNumberAsDouble = 0.0
        try {
            if (newNumber != null && newNumber.isNotEmpty()) {
                newNumberAsDouble = newNumber.replace(",", ".").toDouble()
            }
        } catch (e: Exception) {
            CrashReporter.logError("NumberUtil_formatNumber throws a error for the following number: $newNumber with: $decimals decimals with message: ${e.message}", Throwable(e))
        }

        newNumber = newNumberAsDouble.let { formatNumber(it, decimals) }

        return newNumber
    }


    private fun buildDecimalPattern(decimal: Int): String {
        val builder = StringBuilder()

        if (decimal > 0) {
            var i = 0
            do {
                builder.append("#")
                i++
            } while (i < decimal)
        }

        return builder.toString()
    }


    @JvmStatic
    fun parseDouble(number: String): Double {
        val string = number.takeIf { isValidNumber(number) }?.let { number.replace(",", ".") } ?: "0.0"
        return string.toDoubleOrNull() ?: 0.0
    }


    @JvmStatic
    fun parseFloat(number: String): Float {
        val string = number.takeIf { isValidNumber(number) }?.let { number.replace(",", ".") } ?: "0.0"
        return string.toFloatOrNull() ?: 0.0f
    }


    @JvmStatic
    fun parseInt(number: String): Int {
        // Commas and dots are not converted here, so "1,5" or "1.5" pass the check but parse to 0.
        val string = number.takeIf { isValidNumber(number) } ?: "0"
        return string.toIntOrNull() ?: 0
    }


    @JvmStatic
    fun isValidNumber(number: String?): Boolean {
        return if (!number.isNullOrEmpty()) {
            // Either regex is enough. This first one accepts any run of digits, dots and commas,
            // such as "1,2.3".
            val matcher = Regex("[0-9.,]*")
            val prettyRegex = Regex("\\d*\\.,?\\d+")
            matcher.matches(number) || prettyRegex.matches(number)
        } else {
            false
        }
    }

}
