package com.velsazo.mijnstucommapp.models.timetable

/**
 * A timetable found by GET timetable/search or offered by a wizard step.
 */
data class SearchResult(
    val id: String,
    val name: String?
)
