/*
 * An exam registration carrying only an id, possibly null.
 */
package com.velsazo.mijnstucommapp.models.examregistration

data class ExamRegistration(
    val id: String?
)
