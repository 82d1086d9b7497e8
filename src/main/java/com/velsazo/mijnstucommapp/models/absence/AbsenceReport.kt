/*
 * Holds one absence report; every field is nullable, defaults to null, and can be written through
 * Java serialization.
 */
package com.velsazo.mijnstucommapp.models.absence

import java.io.Serializable

data class AbsenceReport(


    val reportedBy: String? = null,
    val description: String? = null,
    val present: Boolean? = null,
    val allowed: Boolean? = null,
    val startDate: String? = null,
    val endDate: String? = null

) : Serializable
