/*
 * Wraps the list of study programmes under the components key.
 */
package com.velsazo.mijnstucommapp.models.studyprogress

data class StudyProgramWrapper(
    val components: List<StudyProgram>?
)
