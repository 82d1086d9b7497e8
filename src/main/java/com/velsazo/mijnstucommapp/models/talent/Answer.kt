package com.velsazo.mijnstucommapp.models.talent

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A possible answer of a wizard step. id is the answer's id (the radius for a map answer);
 * content tags location parts ("city_name", "latitude", "longitude", "radius") or holds a place id;
 * nextStep 0 ends the wizard.
 */
data class Answer @JvmOverloads constructor(
    var title: String? = null,
    var id: Int? = null,
    var content: String? = null,
    var selected: Boolean = false,
    @SerializedName("answer_type") var answerType: String? = null,
    var category: String? = null,
    @SerializedName("next_step") var nextStep: Int = 0
) : Serializable
