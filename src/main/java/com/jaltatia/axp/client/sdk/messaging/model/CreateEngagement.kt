/*
 * Carries a required session ID and optional string parameters, which default to null when absent.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateEngagement(
    @Json(name = "sessionId")
    val sessionId: String,
    @Json(name ="engagementParameters")
    val engagementParameters: Map<String, String>? = null
)
