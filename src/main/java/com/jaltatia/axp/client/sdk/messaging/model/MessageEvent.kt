/*
 * Holds a message's content and timing without sender or dialog identifiers. Only messageId and
 * body are required, and the rest default to null.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.time.OffsetDateTime

/**
 * The generated adapter likewise needs an OffsetDateTime adapter from the Moshi instance.
 */
@JsonClass(generateAdapter = true)
data class MessageEvent(
    @Json(name = "messageId")
    val messageId: String,
    @Json(name = "body")
    val body: BodyElement,
    @Json(name = "attachments")
    val attachments: List<Attachment>? = null,
    @Json(name = "messageIndex")
    val messageIndex: Int? = null,
    @Json(name = "parentMessageId")
    val parentMessageId: String? = null,
    @Json(name = "receivedAt")
    val receivedAt: OffsetDateTime? = null,
    @Json(name = "lastUpdatedAt")
    val lastUpdatedAt: OffsetDateTime? = null
)
