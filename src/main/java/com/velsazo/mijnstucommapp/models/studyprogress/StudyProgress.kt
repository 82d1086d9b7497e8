package com.velsazo.mijnstucommapp.models.studyprogress

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One exam programme's progress. Callers read points, progress and title by position
 * (component4..6), so the order of the properties matters.
 */
data class StudyProgress(
    @SerializedName("exam_program") val examProgram: String,
    @SerializedName("minimum_points") val minimumPoints: String?,
    @SerializedName("average_result") val averageResult: String?,
    val points: String?,
    val progress: String?,
    val title: String?
) : Serializable
