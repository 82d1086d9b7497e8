/*
 * Holds a device's id as a single non-null string.
 */
package com.velsazo.mijnstucommapp.models.device

data class Device(
    val id: String
)
