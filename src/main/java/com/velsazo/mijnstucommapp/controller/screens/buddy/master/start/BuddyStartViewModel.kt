/*
 * Drives the buddy start screen. navigateToProfile opens the profile on request, and
 * openProfileIfAvailable, run on each resume, skips ahead when the repository reports a pending
 * send. When the screen was not opened from the bottom bar, the bottom navigation selection is
 * cleared before navigating.
 */
package com.velsazo.mijnstucommapp.controller.screens.buddy.master.start

import app.repository.BuddyRepository
import com.velsazo.rocwestbrabant.R
import app.base.BaseViewModel

class BuddyStartViewModel : BaseViewModel() {
    private val repository: BuddyRepository = BuddyRepository()

    fun navigateToProfile() {
        isLoading.value = true

        navigate(R.id.action_BuddyStart_to_BuddyProfile)
    }

    fun openProfileIfAvailable() {
        isLoading.value = false
        if (repository.isBuddyProfilePendingSend()) {
            val isFragmentOpenedViaTab: Boolean = fragmentOpenedViaBottomBar.value == true

            if (!isFragmentOpenedViaTab) {
                bottomNavigation.clearSelection()
            }

            navigate(R.id.action_BuddyStart_to_BuddyProfile, isFragmentOpenedViaTab)
        }
    }
}
