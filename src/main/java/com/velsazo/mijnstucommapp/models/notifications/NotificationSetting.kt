/*
 * One notification type's on/off setting, keyed by type_id; the name may be null.
 */
package com.velsazo.mijnstucommapp.models.notifications

import com.google.gson.annotations.SerializedName

data class NotificationSetting(
    @SerializedName("type_id") val typeId: Int,
    @SerializedName("name") val name: String?,
    @SerializedName("enabled") val enabled: Boolean
)
