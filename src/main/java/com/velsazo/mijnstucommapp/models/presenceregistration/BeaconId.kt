/*
 * Wraps one beacon id as a non-null string.
 */
package com.velsazo.mijnstucommapp.models.presenceregistration

data class BeaconId(
    val id: String
)
