package com.velsazo.mijnstucommapp.models.survey

import com.google.gson.annotations.SerializedName

/**
 * A survey with its open period (ISO dates, UTC) and the app's local state for it.
 */
data class Survey(
    val id: String,
    @SerializedName("start_date") val startDate: String?,
    @SerializedName("end_date") val endDate: String?,
    @SerializedName("is_required") val isRequired: Boolean,
    @SerializedName("popup_title") val popupTitle: String?,
    @SerializedName("popup_description") val popupDescription: String?,
    @SerializedName("thanks_title") val thanksTitle: String?,
    @SerializedName("thanks_description") val thanksDescription: String?,
    var state: SurveyState = SurveyState.OPEN
)
