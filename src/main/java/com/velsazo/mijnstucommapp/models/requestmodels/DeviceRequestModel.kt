/*
 * Holds one non-null token, the only value this model carries.
 */
package com.velsazo.mijnstucommapp.models.requestmodels

data class DeviceRequestModel(
    val token: String
)
