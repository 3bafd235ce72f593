/*
 * Pairs a dialog id and a session id, both required and mapped to JSON keys with the same names.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class JoinEngagement(
    @Json(name = "dialogId") val dialogId: String,
    @Json(name = "sessionId") val sessionId: String
)
