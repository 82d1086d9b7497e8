package app.base

import app.livedata.SingleLiveEvent

/**
 * A view model's request to the main screen's bottom bar; BaseFragment hands it on to MainActivity.
 */
class BottomNavigationRequest : SingleLiveEvent<Any>() {

    /** Leaves no item of the bottom bar highlighted. */
    fun clearSelection() = call()
}
