package app.util

import android.util.Patterns
import java.text.Normalizer
import java.util.ArrayList

/*
 * Util methods for Strings.
 */
object StringUtils {

    /**
     * Parses input string to search for any web urls and returns them
     * @param input Input string to check for urls
     * @return Any found urls in input
     */
    private fun extractUrls(input: String): List<String> {
        val result: MutableList<String> = ArrayList()
        val matcher = Patterns.WEB_URL.matcher(input)
        var matchStart: Int
        var matchEnd: Int
        while (matcher.find()) {
            matchStart = matcher.start(0)
            matchEnd = matcher.end(0)
            val url = input.substring(matchStart, matchEnd)
            result.add(url)
        }
        return result
    }

    /**
     * Generate a random string.
     */
    @JvmStatic
    fun generateRandomString(length: Int): String {
        // A negative length makes the StringBuilder constructor throw before the check below. A length of 0
        // returns an empty string.
        val buffer = StringBuilder(length)
        val characters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789abcdefghijklmnopqrstuvxyz"
        val charactersLength = characters.length
        if (length > 0) {
            var index = 0
            do {
                // Math.random() is always below 1.0, so the truncated index stays within 0 to
                // charactersLength - 1.
                buffer.append(characters[(charactersLength.toDouble() * Math.random()).toInt()])
                index++
            } while (index < length)
        }
        return buffer.toString()
    }

    /**
     * Check if String is a double
     */
    @JvmStatic
    fun isDouble(string: String): Boolean {
        // Anything Double.parseDouble accepts counts as a double, such as "1e3", "NaN" or " 2.5 "
        // with surrounding spaces.
        return try {
            string.toDouble()
            true
        } catch (e: NumberFormatException) {
            false
        }
    }

    /**
     * check if String is a float
     */
    @JvmStatic
    fun isFloat(string: String): Boolean {
        return try {
            string.toFloat()
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Use the java.text Normalizer to remove Diacritics
     */
    @JvmStatic
    fun removeDiacritics(string: String?): String {
        // NFD splits a letter like "é" into "e" plus a separate combining mark. A null string
        // makes normalize throw NullPointerException.
        val decomposedString = Normalizer.normalize(string, Normalizer.Form.NFD)

        // Replace all diacritical marks with nothing, all that is left is the regular letters
        val diacriticalRegex = "[^\\p{ASCII}]"
        // The pattern matches every non-ASCII character, not only combining marks, e.g. "€" or
        // "ß".
        val withoutDiacriticalMarks = Regex(diacriticalRegex).replace(decomposedString, "")
        return withoutDiacriticalMarks
    }

    /**
     * Convenience function for converting string to float
     */
    @JvmStatic
    fun toFloat(string: String): Float {
        // Throws NumberFormatException when the string is not a number, whereas isFloat returns
        // false.
        return string.toFloat()
    }

    /**
     * Joins the urls extracted from this string
     */
    @JvmStatic
    fun String.joinExtractedUrls(): String {
        val urls = extractUrls(this)
        return urls.joinToString()
    }

    @JvmStatic
    fun isNotNullOrEmpty(string: String?): Boolean = !string.isNullOrEmpty()

    @JvmStatic
    fun isNullOrEmpty(string: String?): Boolean = string.isNullOrEmpty()

    /**
     * The string itself, or defaultValue when it is null or empty.
     */
    @JvmStatic
    fun valueOrDefault(string: String?, defaultValue: String): String = if (string.isNullOrEmpty()) defaultValue else string
}
