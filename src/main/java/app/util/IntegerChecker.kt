/*
 * Reports whether a string is an optional minus sign followed by one or more digits; there is no
 * range check.
 */
package app.util

object IntegerChecker {
    @JvmStatic
    fun isInteger(s: String): Boolean {
        if (s.isEmpty()) return false

        for (i in s.indices) {
            if (i == 0 && s[i] == '-') {
                if (s.length == 1) return false
                else continue
            }
            if (Character.digit(s[i], 10) < 0) return false
        }
        return true
    }
}
