package com.velsazo.mijnstucommapp.models.staffmembers

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class StaffMember(
    @SerializedName("first_name") var firstName: String? = null,
    @SerializedName("last_name") var lastName: String? = null,
    val abbreviation: String? = null,
    val faculty: String? = null,
    val email: String? = null,
    val phone: String? = null
) : Serializable {
    /**
     * First and last name joined by a space, leaving out the missing ones; "" when both are missing.
     */
    val fullName: String
        get() = listOfNotNull(firstName, lastName).joinToString(" ")
}
