package listener

import app.base.TabPositionListener
import com.google.android.material.tabs.TabLayout

/**
 * Passes the position of each selected tab on to a [TabPositionListener].
 */
class TabSelectionListener(private val listener: TabPositionListener) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab) {
        listener.onTabPositionChanged(tab.position)
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
    }

    override fun onTabReselected(tab: TabLayout.Tab) {
    }
}
