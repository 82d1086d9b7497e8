package app.base

import androidx.annotation.ColorInt
import app.util.ResourcesUtil
import com.velsazo.rocwestbrabant.R

/**
 * The look of the launch (splash) screen.
 */
class LaunchScreen {

    @ColorInt
    fun getLaunchScreenColor(): Int = ResourcesUtil.getColor(R.color.launch_screen_background)
}
