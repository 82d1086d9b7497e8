/*
 * Loads the app's light and regular typefaces from the fonts asset folder, using file names from
 * string resources. Each one is cached in a field after its first load, so later calls reuse the
 * same Typeface.
 */
package app.util

import android.graphics.Typeface
import com.velsazo.rocwestbrabant.R

object FontUtils : AppContextBase() {

    private var regularTypeface: Typeface? = null
    private var lightTypeface: Typeface? = null

    @JvmStatic
    fun getLightTypeface(): Typeface? {
        if (lightTypeface == null) {
            lightTypeface =  Typeface.createFromAsset(context.assets,  "fonts/${ResourcesUtil.getString(R.string.robotoslab_light)}")
        }
        return lightTypeface
    }

    @JvmStatic
    fun getRegularTypeface(): Typeface? {
        if (regularTypeface == null) {
            regularTypeface =  Typeface.createFromAsset(context.assets,  "fonts/${ResourcesUtil.getString(R.string.robotoslab_regular)}")
        }
        return regularTypeface
    }
}
