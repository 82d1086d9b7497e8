package com.velsazo.mijnstucommapp.models.user

import com.google.gson.annotations.SerializedName

/**
 * A study programme on the student card; dates are ISO strings.
 */
data class StudentCardStudyProgram(
    val name: String?,
    val code: String?,
    val location: String?,
    val cohort: String?,
    val faculty: String?,
    val level: String?,
    @SerializedName("learning_track") val learningTrack: String?,
    @SerializedName("valid_from") val validFrom: String?,
    @SerializedName("valid_to") val validTo: String?,
    @SerializedName("academic_advisor") val academicAdvisor: String?,
    @SerializedName("end_date_study") val endDateStudy: String?,
    @SerializedName("college_year") val collegeYear: String?,
    @SerializedName("subscription_type") val subscriptionType: String?,
    @SerializedName("exam_type") val examType: String?,
    val extra: List<StudentCardExtra>?,
    val logo: StudentCardLogo?
)
