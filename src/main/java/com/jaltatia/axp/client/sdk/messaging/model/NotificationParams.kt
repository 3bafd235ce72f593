/*
 * Holds one required push configuration id, read and written as the JSON member pushConfigId.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NotificationParams(
    @Json(name = "pushConfigId") val pushConfigId: String,
)
