/*
 * Survey question text with an optional id, from question_id and question_text keys.
 */
package com.velsazo.mijnstucommapp.models.survey.questions

import com.google.gson.annotations.SerializedName

data class QuestionEntity(
    @SerializedName("question_id") val questionId: Int?,
    @SerializedName("question_text") val questionText: String
)
