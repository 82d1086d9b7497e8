/*
 * A named study programme holding its courses; either may be null.
 */
package com.velsazo.mijnstucommapp.models.studyprogress

data class StudyProgram(
    val name: String?,
    val courses: List<Course>?
)
