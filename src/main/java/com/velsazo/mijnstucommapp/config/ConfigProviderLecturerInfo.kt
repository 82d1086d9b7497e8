/*
 * Decides how the staff members screen is laid out: which optional fields and buttons appear,
 * which tabs exist and which title to show. Tab flags from the "staffmembers" module are combined
 * by getActiveTabs, whose result drives the title, whether a tab strip is used, and the mapping
 * from a selected index back to a tab. Images and detail fields come from bundled resources.
 */
package com.velsazo.mijnstucommapp.config

import app.util.ResourcesUtil
import com.velsazo.mijnstucommapp.controller.screens.lecturer_info.overview.LecturerInfoTab
import com.velsazo.rocwestbrabant.R

class ConfigProviderLecturerInfo : BaseConfigProvider() {

    companion object {
        const val MAX_ABBREVIATION_SIZE = 3
    }

    override fun moduleName(): String = "staffmembers"

    fun shouldLecturerImagesBeShown(): Boolean = ResourcesUtil.getBoolean(R.bool.lecturer_info_show_image)

    fun shouldShowLecturerFaculty(): Boolean = getBooleanWithVisibilityCheck("showFaculty")

    fun shouldShowLecturerAbbreviation(): Boolean = getBooleanWithVisibilityCheck("showAbbreviation")

    fun showEmailButton(): Boolean = getBooleanWithVisibilityCheck("showEmailField")

    fun showCallButton(): Boolean = getBooleanWithVisibilityCheck("showPhoneField")

    private fun showAbsentLecturersTab(): Boolean = getBooleanWithVisibilityCheck("has_absent_lecturers")

    private fun showAllLecturersTab(): Boolean = getBooleanWithVisibilityCheck("has_all_lecturers")

    fun getLecturerTitle() = when {
        onlyHasAbsentTab() -> ResourcesUtil.getString(R.string.fragment_title_lecturers_info_absent)
        else -> ResourcesUtil.getString(R.string.fragment_title_lecturers_info_general)
    }

    private fun onlyHasAbsentTab(): Boolean {
        val activeTabs = getActiveTabs()
        return activeTabs.size == 1 && activeTabs[0] == LecturerInfoTab.ABSENT
    }

    fun areTabsEnabled() = getActiveTabs().size > 1

    /**
     * Builds the list in fixed order, INFO then ABSENT, and falls back to INFO alone when neither
     * flag is set, so it always holds one or two tabs. For example, has_all_lecturers false and
     * has_absent_lecturers true gives [ABSENT], which makes onlyHasAbsentTab true, selects the
     * absent title and leaves areTabsEnabled false.
     */
    fun getActiveTabs(): List<LecturerInfoTab> {
        val activeTabs = mutableListOf<LecturerInfoTab>()
        if (showAllLecturersTab()) {
            activeTabs.add(LecturerInfoTab.INFO)
        }
        if (showAbsentLecturersTab()) {
            activeTabs.add(LecturerInfoTab.ABSENT)
        }
        if (activeTabs.isEmpty()) {
            activeTabs.add(LecturerInfoTab.INFO)
        }
        return activeTabs
    }

    fun getRequestedDetailScreenFields(): List<String> {
        return ResourcesUtil.getStringArray(R.array.lecturer_info_fields).toList()
    }

    /**
     * selectedTabIndex must be below the active tab count; a larger index throws
     * IndexOutOfBoundsException.
     */
    fun getSelectedLecturerTab(selectedTabIndex: Int): LecturerInfoTab {
        val tabs = getActiveTabs()
        return tabs[selectedTabIndex]
    }

}
