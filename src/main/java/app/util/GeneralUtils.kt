/*
 * Small stateless helpers. They convert dp to pixels using the system display density, join
 * strings with " | ", look up a static int field by name through reflection, and reduce the device
 * language to either "nl" or "en".
 */
package app.util

import android.content.res.Resources

import java.lang.reflect.Field
import java.util.Locale

object GeneralUtils {
    @JvmStatic
    fun dpToPx(dp: Int): Int {
        val density = Resources.getSystem().displayMetrics.density
        // The result is truncated toward zero: 10 dp at density 2.625 gives 26.25, which is
        // returned as 26.
        return (dp * density).toInt()
    }

    @JvmStatic
    fun joinStrings(strings: List<String>?): String {
        return if (strings != null) {
            // Folds from the left, so ["a", "b", "c"] becomes "a | b | c". An empty list gives "",
            // and null gives "-".
            strings.fold(
                "") { returnString: String, string: String ->
                joinWithSeparator(
                    returnString,
                    string)
            }
        } else "-"
    }

    private fun joinWithSeparator(returnString: String, string: String): String {
        val separator = " | "
        return if (returnString.isEmpty())
            string
        else
            returnString + separator + string
    }

    // Get resource id by name
    @JvmStatic
    fun getResourceId(resourceName: String, clazz: Class<*>): Int {
        val idField: Field
        var id: Int
        try {
            idField = clazz.getDeclaredField(resourceName)
            // For a static field, getInt ignores its object argument, so passing the field itself
            // works.
            id = idField.getInt(idField)
        } catch (e: Exception) {
            CrashReporter.logError(
                "GeneralUtils_getId: No resource ID found for: $resourceName / $clazz",
                Exception(e)
            )
            // A missing field or any other reflection failure is reported and yields 0.
            id = 0
        }
        return id
    }

    @JvmStatic
    fun getLanguageCode(): String {
        var languageCode = Locale.getDefault().language
        // Any language other than Dutch maps to "en"; for example, "de" returns "en".
        if (languageCode != "nl")
            languageCode = "en"
        return languageCode
    }
}
