package com.velsazo.mijnstucommapp.models.user

/**
 * A barcode to draw: type is a BarCodeType format value.
 */
data class Barcode(
    val type: String?,
    val value: String
)
