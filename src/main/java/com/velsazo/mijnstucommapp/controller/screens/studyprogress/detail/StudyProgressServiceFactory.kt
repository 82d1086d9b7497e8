/*
 * Supplies a new StudyProgressViewModel on each call, which the detail view model uses lazily as
 * its studyProgressService.
 */
package com.velsazo.mijnstucommapp.controller.screens.studyprogress.detail

import app.repository.StudyProgressViewModel

internal object StudyProgressServiceFactory : () -> StudyProgressViewModel {
    override fun invoke(): StudyProgressViewModel {
        return StudyProgressViewModel()
    }
}
