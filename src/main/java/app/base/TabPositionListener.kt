package app.base

/**
 * Told the position of the tab a user selects.
 */
fun interface TabPositionListener {
    fun onTabPositionChanged(position: Int)
}
