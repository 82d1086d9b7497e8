package app.dashboard

import com.velsazo.mijnstucommapp.models.registration.EnrollmentProgress

/**
 * A click on an enrollment progress card.
 */
interface EnrollmentProgressCallback {
    fun navigateToEnrollmentProgressDetail(enrollmentProgress: EnrollmentProgress)
}
