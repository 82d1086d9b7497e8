/*
 * Provides settings for the study progress screens. Decimal counts come from integer resources
 * bundled with the app, while the chart, button, disclaimer and center image flags are read from
 * the "study_progress" module config.
 */
package com.velsazo.mijnstucommapp.config

import app.util.ResourcesUtil
import com.velsazo.rocwestbrabant.R

class ConfigProviderStudyProgress: BaseConfigProvider() {

    override fun moduleName(): String {
        return "study_progress"
    }

    /**
     * Resource values are fixed at build time, so the module config cannot change these decimal
     * counts.
     */
    fun getAmountOfDecimals(): Int {
        return ResourcesUtil.getInteger(R.integer.study_progress_detail_result_number_of_decimals)
    }

    fun getAverageResultMaxAmountOfDecimals(): Int {
        return ResourcesUtil.getInteger(R.integer.study_progress_average_result_max_number_of_decimals)
    }

    fun getPercentageAmountOfDecimals(): Int {
        return ResourcesUtil.getInteger(R.integer.study_progress_percentage_number_of_decimals)
    }

    fun getStudyPointsAmountOfDecimals(): Int {
        return ResourcesUtil.getInteger(R.integer.study_progress_points_max_number_of_decimals)
    }

    fun shouldDisplayStudyProgressDisclaimer(): Boolean {
        return getBooleanWithVisibilityCheck("has_disclaimer", true)
    }

    fun shouldShowAverageResultChart(): Boolean {
        return getBooleanWithVisibilityCheck("has_average_charts", true)
    }

    fun shouldShowCenterImage(): Boolean {
        // The only flag in this class read without the extra true argument.
        return getBooleanWithVisibilityCheck("has_center_image")
    }

    fun shouldShowProgressPercentageChart(): Boolean {
        return getBooleanWithVisibilityCheck("has_percentage_charts", true)
    }

    fun shouldShowStudyProgressChart(): Boolean {
        return getBooleanWithVisibilityCheck("has_general_charts", true)
    }

    fun showAllResultsButton(): Boolean {
        return getBooleanWithVisibilityCheck("has_button_all_results", true)
    }

}
