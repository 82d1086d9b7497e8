/*
 * Wraps Android resource lookups so that a missing resource is reported to CrashReporter and
 * replaced by a fallback instead of throwing Resources.NotFoundException. The fallbacks are false,
 * 0, null, an empty string, an empty array, or an array holding one empty string. Lookups use the
 * context and resources exposed from AppContextBase, and CommonIntentsUtils reads its context and
 * strings from here.
 */
package app.util

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

object ResourcesUtil : AppContextBase() {

    /**
     * The getter forwards to AppContextBase on every access instead of caching the value.
     */
    @JvmStatic
    val context: Context get() = AppContextBase.context

    @JvmStatic
    val resources: Resources get() = AppContextBase.resources

    @JvmStatic
    fun getBoolean(booleanId: Int): Boolean {
        return try {
            resources.getBoolean(booleanId)
        } catch (ex: Resources.NotFoundException) {
            CrashReporter.logError("ResourcesUtil_getBoolean() - resource not found for booleanId: $booleanId", Throwable(ex))
            false
        }
    }


    @JvmStatic
    fun getColor(colorId: Int): Int {
        return try {
            ContextCompat.getColor(context, colorId)

        } catch (ex: Resources.NotFoundException) {
            CrashReporter.logError("ResourcesUtil_getColor() - resource not found for colorId: $colorId", Throwable(ex))
            // The fallback 0 is the colour int for fully transparent black.
            0
        }
    }


    /**
     * Divides the red, green and blue of [color] by [percent] / 100, keeping its alpha; 120 gives a
     * colour a sixth darker.
     */
    @JvmStatic
    fun darken(color: Int, percent: Int): Int {
        // Each channel uses integer division, so red 200 with percent 120 becomes 200 * 100 / 120
        // = 166, with the fraction dropped.
        return Color.argb(Color.alpha(color), Color.red(color) * 100 / percent, Color.green(color) * 100 / percent,
                Color.blue(color) * 100 / percent)
    }

    @JvmStatic
    fun getDimensionInt(dimensId: Int): Int {
        return try {
            // getDimension returns pixels already scaled for the display. toInt truncates, so 10.5
            // px becomes 10.
            resources.getDimension(dimensId).toInt()

        } catch (ex: Resources.NotFoundException) {
            CrashReporter.logError("ResourcesUtil_getDimensInt() - resource not found for dimensId: $dimensId", Throwable(ex))
            0
        }
    }


    @JvmStatic
    fun getDrawable(imgRes: Int): Drawable? {

        // Id 0 is never a valid resource, so it is logged and rejected without a lookup.
        return if(imgRes == 0) {
            CrashReporter.logError("ResourcesUtil_getDrawable() - resource imgRes == 0", NullPointerException())
            null

        } else {
            try {
                ResourcesCompat.getDrawable(resources, imgRes, null)

            } catch (ex: Resources.NotFoundException) {
                CrashReporter.logError("ResourcesUtil_getDrawable() - resource not found for imgRes: $imgRes", Throwable(ex))
                null
            }
        }
    }


    @JvmStatic
    fun getDrawableIdArray(drawableArrayId: Int): IntArray {

        return try {
            // The TypedArray is recycled once the ids have been copied out of it.
            val typedArray = resources.obtainTypedArray(drawableArrayId)
            val drawableIntArray = IntArray(typedArray.length())
            val range = 0..drawableIntArray.lastIndex

            for (i in range)
                // -1 marks an entry that is not a resource reference.
                drawableIntArray[i] = typedArray.getResourceId(i, -1)

            typedArray.recycle()
            drawableIntArray

        } catch (ex: Resources.NotFoundException) {
            CrashReporter.logError("ResourcesUtil_getDrawableIdArray() - resource not found for array: $drawableArrayId", Throwable(ex))
            intArrayOf()
        }
    }


    @JvmStatic
    fun getDrawableIdentifier(identifier: String): Int =
        try {
            // getIdentifier returns 0 for an unknown name, so a missing drawable normally comes
            // back as 0 through this line rather than through the catch.
            resources.getIdentifier(identifier, "drawable", context.packageName)

        } catch (ex: Resources.NotFoundException) {
            CrashReporter.logError("ResourcesUtil_getDrawableIdentifier() " +
                    "- resource not found for identifier: $identifier", Throwable(ex))
            0
        }


    @JvmStatic
    fun getInteger(integerId: Int): Int {
        return try {
            resources.getInteger(integerId)
        } catch (ex: Resources.NotFoundException) {
            CrashReporter.logError("ResourcesUtil_getInteger() - resource not found for integerId: $integerId", Throwable(ex))
            0
        }
    }


    @JvmStatic
    fun getIntegerArray(integerArrayId: Int): IntArray {
        return try {
            resources.getIntArray(integerArrayId)

        } catch (ex: Resources.NotFoundException) {
            CrashReporter.logError("ResourcesUtil_getIntegerArray() " +
                    "- resource not found for integerArrayId: $integerArrayId", Throwable(ex))
            intArrayOf()
        }
    }


    @JvmStatic
    fun getString(stringId: Int): String {
        return try {
            // Id 0 returns an empty string without a lookup.
            if (stringId != 0)
                 resources.getString(stringId)
            else ""

        } catch (ex: Resources.NotFoundException) {
            CrashReporter.logError("ResourcesUtil_getString() - resource not found for stringId: $stringId", Throwable(ex))
            ""
        }
    }


    @JvmStatic
    fun getFormattedString(stringId: Int, vararg formatStrings: String): String {
        return try {
            // The spread operator passes formatStrings as the format arguments of the string
            // resource.
            resources.getString(stringId, *formatStrings)

        } catch (ex: Resources.NotFoundException) {
            CrashReporter.logError("ResourcesUtil_getString() - resource not found for stringId: $stringId", Throwable(ex))
            ""
        }
    }


    @JvmStatic
    fun getStringArray(stringArrayId: Int): Array<String> {
        return try {
            resources.getStringArray(stringArrayId)

        } catch (ex: Resources.NotFoundException) {
            CrashReporter.logError("ResourcesUtil_getStringArray() " +
                    "- resource not found for stringArrayId: $stringArrayId", Throwable(ex))
            // The fallback is an array holding one empty string, so its size is 1, not 0.
            arrayOf("")
        }
    }

}
