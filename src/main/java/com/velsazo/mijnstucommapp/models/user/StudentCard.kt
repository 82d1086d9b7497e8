/*
 * Gson model of the student card: name, contact details, disclaimer, study programmes and
 * internship, every field nullable.
 */
package com.velsazo.mijnstucommapp.models.user

import com.google.gson.annotations.SerializedName

data class StudentCard(
    @SerializedName("given_name") val givenName: String?,
    val surname: String?,
    @SerializedName("email_address") val emailAddress: String?,
    @SerializedName("telephone_number") val telephoneNumber: String?,
    val disclaimer: String?,
    @SerializedName("study_programme") val studyProgramme: List<StudentCardStudyProgram>?,
    val internship: Internship?
) {
    /**
     * The internship employer's contact details, read from the nested internship object.
     */
    data class Internship(
        val company: String?,
        @SerializedName("telephone_number") val telephoneNumber: String?,
        @SerializedName("email_address") val emailAddress: String?,
        val residence: String?
    )
}
