/*
 * Moshi model for an engagement: only engagementId is required, while the conversation id, string
 * parameter map and dialog list default to null.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Engagement(
    @Json(name = "engagementId") val engagementId: String,
    @Json(name = "conversationId") val conversationId: String? = null,
    @Json(name = "engagementParameters") val engagementParameters: Map<String, String>? = null,
    @Json(name = "dialogs") val dialogs: List<Dialog>? = null
)
