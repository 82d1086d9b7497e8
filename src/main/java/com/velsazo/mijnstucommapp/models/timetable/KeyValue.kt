/*
 * A mutable key and value pair, both nullable, default null.
 */
package com.velsazo.mijnstucommapp.models.timetable

data class KeyValue(
    var key: String? = null,
    var value: String? = null
)
