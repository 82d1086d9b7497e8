package com.velsazo.mijnstucommapp.models.talent

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A wizard step; answerType is "radio", "checkbox" or "map".
 */
data class Step(
    @SerializedName("answer_type") var answerType: String? = null,
    @SerializedName("current_step_id") var currentStepId: Int? = null,
    @SerializedName("category_name") var categoryName: String? = null,
    @SerializedName("possible_answers") var possibleAnswers: MutableList<Answer>? = null
) : Serializable
