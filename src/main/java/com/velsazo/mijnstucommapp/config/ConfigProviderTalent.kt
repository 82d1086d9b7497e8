/*
 * Provides talent module settings: it maps config category names onto Category, sums the
 * comma-separated step sizes in the "categories" string, and reads contact types and appointment
 * preferences from bundled string arrays. Bad input is logged and replaced (EDUCATION for
 * categories, skipped pieces for step sizes), so none of these methods throws.
 */
package com.velsazo.mijnstucommapp.config

import app.util.CrashReporter
import app.util.ResourcesUtil
import com.velsazo.mijnstucommapp.models.talent.Category
import com.velsazo.rocwestbrabant.R

class ConfigProviderTalent : BaseConfigProvider() {

    companion object {
        /**
         * Used as a regex by split. A comma has no special meaning there, so it splits literally.
         */
        private const val DELIMITER = ","
    }

    override fun moduleName(): String {
        return "talent"
    }

    fun getAppointmentPreferences(): List<String> {
        // Spreads the resource array into a read-only List in the same order.
        return listOf(*ResourcesUtil.getStringArray(R.array.talent_detail_call_me_preferences))
    }

    /**
     * A null name and an unknown name both log an error and return EDUCATION, so callers always
     * receive a category. Matching is case-sensitive, so "Job" counts as unknown.
     */
    fun getCategoryForString(categoryName: String?): Category {
        return if (categoryName == null) {
            val message = "${getBaseConfigTag()}_getCategoryForString: String name is null"
            CrashReporter.logError(message, IllegalStateException(message))
            Category.EDUCATION
        } else {
            when (categoryName) {
                "education" -> Category.EDUCATION
                "interests" -> Category.INTERESTS
                "job" -> Category.JOB
                "language" -> Category.LANGUAGE
                else -> {
                    val message =
                        "${getBaseConfigTag()}_getCategoryForString() - Unrecognised category found in config: $categoryName"
                    CrashReporter.logError(message, IllegalStateException(message))
                    Category.EDUCATION
                }
            }
        }
    }

    fun getContactTypes(): List<String> {
        return listOf(*ResourcesUtil.getStringArray(R.array.talent_detail_contact_types))
    }

    /**
     * Adds up the numbers in the step structure. "2,3,,1" gives 6 with the empty piece skipped,
     * "2,x" logs "x" and gives 2, and an empty structure gives 0. Spaces are not trimmed, so " 3"
     * fails parsing and is skipped.
     */
    fun getMinimumAmountOfSteps(): Int {
        val stepStructure = getStepStructure()
        val stepSizes = stepStructure.split(DELIMITER.toRegex()).toTypedArray()
        var minimumAmountOfSteps = 0
        for (stepSizeString in stepSizes) {
            try {
                if (stepSizeString.isNotEmpty()) {
                    minimumAmountOfSteps += Integer.parseInt(stepSizeString)
                }
            } catch (e: NumberFormatException) {
                CrashReporter.logError(
                    this.getBaseConfigTag() + "_getMinimumAmountOfSteps(), stepStructure: $stepStructure, stepSizes: $stepSizes, exception: ${e.message}",
                    Throwable(e)
                )
            }
        }
        return minimumAmountOfSteps
    }

    fun getStepStructure(): String {
        return getStringWithVisibilityCheck("categories")
    }

    fun shouldShowToggleOptInShareData(): Boolean {
        return getBooleanWithVisibilityCheck("show_toggle_opt_in_share_data", true)
    }

}
