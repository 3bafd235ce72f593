/*
 * Carries an outgoing message (required dialogId, sessionId and body, plus an optional
 * parentMessageId), and Moshi generates its JSON adapter.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SendMessage(
        @Json(name = "dialogId") val dialogId: String,
        @Json(name = "sessionId") val sessionId: String,
        @Json(name = "body") val body : BodyElement,
        @Json(name = "parentMessageId") val parentMessageId: String? = null,
)
