/*
 * Models a sent-message payload that Moshi maps to and from JSON, with each property tied to a
 * JSON key of the same name. Only the first four properties are required; every later one is
 * nullable and defaults to null.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.time.OffsetDateTime

/**
 * The generated adapter throws when any of the four required fields is missing or null. The
 * OffsetDateTime fields need an adapter for that type registered on the Moshi instance.
 */
@JsonClass(generateAdapter = true)
data class MessageSent(
    @Json(name = "messageId") val messageId: String,
    @Json(name = "senderParticipantId") val senderParticipantId: String,
    @Json(name = "body") val body: BodyElement,
    @Json(name = "participantType") val participantType: ParticipantType,
    @Json(name = "dialogId") val dialogId: String? = null,
    @Json(name = "engagementId") val engagementId: String? = null,
    @Json(name = "conversationId") val conversationId: String? = null,
    @Json(name = "messageIndex") val messageIndex: Int? = null,
    @Json(name = "parentMessageId") val parentMessageId: String? = null,
    @Json(name = "displayName") val displayName: String? = null,
    @Json(name = "attachments") val attachments: List<Attachment>? = null,
    @Json(name = "receivedAt") val receivedAt: OffsetDateTime? = null,
    @Json(name = "lastUpdatedAt") val lastUpdatedAt: OffsetDateTime? = null,
    @Json(name = "sessionId") val sessionId: String? = null
)
