package com.velsazo.mijnstucommapp.models.talent

import android.util.SparseArray
import java.io.Serializable

/**
 * The answers given per step id; sent through TalentProfileSerializer.
 */
data class Profile(
    val talentHash: String,
    val answers: SparseArray<List<Answer>>
) : Serializable
