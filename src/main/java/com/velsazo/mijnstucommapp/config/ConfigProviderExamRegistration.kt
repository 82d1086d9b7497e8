/*
 * Answers the exam registration screen's layout questions. Five display switches come from
 * visibility-checked booleans in the "exam_registration" module, while the detail field list comes
 * from a bundled string array.
 */
package com.velsazo.mijnstucommapp.config

import app.util.ResourcesUtil
import com.velsazo.rocwestbrabant.R

class ConfigProviderExamRegistration : BaseConfigProvider() {
    override fun moduleName(): String = "exam_registration"

    fun shouldShowTabs(): Boolean = getBooleanWithVisibilityCheck("has_tab")

    fun shouldUseGroupedPeriods(): Boolean = getBooleanWithVisibilityCheck("use_grouped_periods")

    fun shouldShowNotes(): Boolean = getBooleanWithVisibilityCheck("show_notes")

    fun shouldShowPeriods(): Boolean = getBooleanWithVisibilityCheck("show_registration_period")

    fun shouldShowStudyTitle(): Boolean = getBooleanWithVisibilityCheck("show_study_title")

    /**
     * Field names keep the order they have in the resource array.
     */
    fun getRequestedDetailScreenFields(): List<String> {
        return ResourcesUtil.getStringArray(R.array.exam_registration_fields).toList()
    }
}
