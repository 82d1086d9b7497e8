/*
 * A survey's local state; Survey's constructor defaults it to OPEN.
 */
package com.velsazo.mijnstucommapp.models.survey

enum class SurveyState {
    OPEN,
    SKIPPED,
    REJECTED,
    COMPLETED
}
