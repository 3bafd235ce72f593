/*
 * Carries one required conversation identifier, mapped to the JSON key conversationId.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Conversation (
    @Json(name = "conversationId")
    val conversationId: String,
)
