package com.velsazo.mijnstucommapp.models.survey.answers

/**
 * A star rating (a whole number as text) with an optional comment.
 */
data class StarAnswer(
    var value: String = "",
    var comment: String? = null
)
