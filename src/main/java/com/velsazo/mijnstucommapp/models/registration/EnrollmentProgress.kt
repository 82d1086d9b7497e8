package com.velsazo.mijnstucommapp.models.registration

import java.io.Serializable

/**
 * Enrollment progress from GET enrollment-progress, passed on as a navigation argument; callers
 * read none of its fields yet.
 */
class EnrollmentProgress : Serializable
