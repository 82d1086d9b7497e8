package app.graphics

/**
 * Colour helpers.
 */
object ColorUtil {

    /**
     * The colour with its alpha replaced by [alpha] (0-255).
     */
    @JvmStatic
    fun withAlpha(color: Int, alpha: Int): Int = (color and 0x00FFFFFF) or (alpha shl 24)
}
