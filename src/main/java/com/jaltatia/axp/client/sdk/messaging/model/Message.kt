/*
 * Holds one message decoded by Moshi from JSON whose keys match the property names. The four
 * properties without defaults must be present, and the rest default to null, so absent keys decode
 * as null.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.time.OffsetDateTime

/**
 * Moshi has no built-in OffsetDateTime adapter, so the Moshi instance that decodes this class
 * needs one registered for receivedAt and lastUpdatedAt.
 */
@JsonClass(generateAdapter = true)
data class Message(
    @Json(name = "messageId")
    val messageId: String,
    @Json(name = "senderParticipantId")
    val senderParticipantId: String,
    @Json(name = "body")
    val body: BodyElement,
    @Json(name = "participantType")
    val participantType: ParticipantType,
    @Json(name = "dialogId")
    val dialogId: String? = null,
    @Json(name = "engagementId")
    val engagementId: String? = null,
    @Json(name = "conversationId")
    val conversationId: String? = null,
    @Json(name = "messageIndex")
    val messageIndex: Int? = null,
    @Json(name = "parentMessageId")
    val parentMessageId: String? = null,
    @Json(name = "displayName")
    val displayName: String? = null,
    @Json(name = "attachments")
    val attachments: List<Attachment>? = null,
    @Json(name = "receivedAt")
    val receivedAt: OffsetDateTime? = null,
    @Json(name = "lastUpdatedAt")
    val lastUpdatedAt: OffsetDateTime? = null
)
