/*
 * Works out which student card tabs to show from the "person_identification" module config, and
 * derives the tab count, index lookups and feature flags from that list. Every tab method rebuilds
 * the list through getStudentCardTabsThatNeedToBeShown, so nothing is cached and each call
 * reflects the config at that moment. The list always holds at least one entry.
 */
package com.velsazo.mijnstucommapp.config

import app.util.ResourcesUtil
import com.velsazo.mijnstucommapp.controller.screens.student_card.StudentCardPageType
import com.velsazo.rocwestbrabant.R

class ConfigProviderStudentCard: BaseConfigProvider() {

    companion object {
        /**
         * Returned by getIndexOfTabType when a page type is not in the shown list.
         */
        const val NO_TAB_FOUND = -1
    }

    override fun moduleName(): String {
        return "person_identification"
    }

    fun areTabsEnabled(): Boolean {
        // The tab list never drops below one entry, so tabs turn on only when two or more page
        // types are shown.
        return getAmountOfTabs() > 1
    }

    /**
     * True when any shown page type other than the library card is present, so a list of only
     * [STUDENT_LIBRARY_CARD] gives false.
     */
    fun containsPageThatUsesStudentCard(): Boolean {
        for (pageType in getStudentCardTabsThatNeedToBeShown()) {
            if (pageType != StudentCardPageType.STUDENT_LIBRARY_CARD) {
                if (getIndexOfTabType(pageType) != NO_TAB_FOUND) {
                    return true
                }
            }
        }
        return false
    }

    fun getAmountOfTabs(): Int {
        return getStudentCardTabsThatNeedToBeShown().size
    }

    /**
     * Linear scan that returns the first position. For example, [STUDENT_CARD,
     * STUDENT_LIBRARY_CARD] gives 1 for the library card and -1 for a type that is not shown.
     */
    fun getIndexOfTabType(tabPageType: StudentCardPageType): Int {
        val studentCardTabsThatNeedToBeShown = getStudentCardTabsThatNeedToBeShown()
        @Suppress("LoopToCallChain")
        for (i in 0..studentCardTabsThatNeedToBeShown.lastIndex) {
            if (studentCardTabsThatNeedToBeShown[i] == tabPageType) {
                return i
            }
        }
        return NO_TAB_FOUND
    }

    /**
     * An index at or past the end falls back to STUDENT_CARD instead of throwing. The index must
     * not be negative.
     */
    fun getPageTypeOfTabIndex(index: Int): StudentCardPageType {
        val studentCardTabsThatNeedToBeShown = getStudentCardTabsThatNeedToBeShown()
        return if (studentCardTabsThatNeedToBeShown.size > index) {
            studentCardTabsThatNeedToBeShown[index]
        } else {
            StudentCardPageType.STUDENT_CARD
        }
    }

    fun getStudentCardFieldsToHideWhenEmpty(): Array<String> {
        return ResourcesUtil.getStringArray(R.array.student_card_hide_when_empty)
    }

    fun getStudentCardTabsThatNeedToBeShown(): List<StudentCardPageType> {
        val pageTypes = ArrayList<StudentCardPageType>()

        // Walks the enum in declaration order, so tab positions follow that order and skip types
        // that are turned off.
        for (pageType in StudentCardPageType.values()) {
            // The library card is matched by key and is the only type queried without the extra
            // true argument.
            if (pageType.key == StudentCardPageType.STUDENT_LIBRARY_CARD.key) {
                // needs to be supplied in config (so these cases needs to be treated separately)
                if (getBooleanWithVisibilityCheck(pageType.key)) {
                    pageTypes.add(pageType)
                }
            } else if (getBooleanWithVisibilityCheck(pageType.key, true)) {
                pageTypes.add(pageType)
            }
        }

        // Guarantees at least one tab, so getAmountOfTabs never returns 0.
        if (pageTypes.isEmpty()) {
            pageTypes.add(StudentCardPageType.STUDENT_CARD)
        }

        return pageTypes
    }

    fun shouldShowBarcodeOnStudentCard(): Boolean {
        // Read without the extra true argument, unlike the birth date and photo flags below.
        return getBooleanWithVisibilityCheck("has_barcode")
    }

    fun shouldShowStudentBirthDate(): Boolean {
        return getBooleanWithVisibilityCheck("has_birthdate", true)
    }

    fun shouldShowStudentPhoto(): Boolean {
        return getBooleanWithVisibilityCheck("has_student_photo", true)
    }

}
