package com.velsazo.mijnstucommapp.models.registration

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Enrollment progress from GET enrollment-progress, passed on as a navigation argument; its card
 * shows the title and the steps done of all steps, in text and as a pie.
 */
class EnrollmentProgress(
    val title: String? = null,
    val step: Int = 0,
    @SerializedName("total_steps") val totalSteps: Int = 0
) : Serializable
