package app.badge

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Holds one badge per module key for the menus.
 */
object BadgeManager {

    private val badgeList = MutableLiveData<List<Badge>>(emptyList())

    val badges: LiveData<List<Badge>>
        get() = badgeList

    /**
     * Replaces the badge of the same module; [fromBackground] posts the change instead of setting it.
     */
    fun update(badge: Badge, fromBackground: Boolean) {
        val updated = badgeList.value.orEmpty().filter { it.moduleKey != badge.moduleKey } + badge
        if (fromBackground) badgeList.postValue(updated) else badgeList.value = updated
    }
}
