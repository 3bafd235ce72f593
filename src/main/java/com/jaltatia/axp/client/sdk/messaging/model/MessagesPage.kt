package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Actual messages response object
 *
 * @param messages List of messages.
 */

@JsonClass(generateAdapter = true)
data class MessagesPage(

    @Json(name = "pagination")
    val pagination: Pagination? = null,

    /* List of messages. */
    @Json(name = "messages")
    val messages: List<Message>? = null,

    @Json(name = "links")
    val links: Links? = null
)
