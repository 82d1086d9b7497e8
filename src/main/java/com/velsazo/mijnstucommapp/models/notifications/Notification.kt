package com.velsazo.mijnstucommapp.models.notifications

import com.google.gson.annotations.SerializedName

/**
 * An item of the notification centre; description is HTML and triggerDate is UTC.
 */
data class Notification(
    val id: Int,
    val title: String,
    val description: String,
    @SerializedName("trigger_date") val triggerDate: String,
    var read: Boolean,
    @SerializedName("content_item_id") val contentItemId: Int?,
    val type: Type?
) {
    data class Type(
        val id: Int,
        val name: String
    )
}
