package base

/**
 * What a tabbed screen tells its view model: it resumed, a tab was selected, a pull to refresh.
 */
interface ScreenCallbacks {
    fun onResume()

    fun onTabSelected(position: Int)

    fun onRefresh()
}
