package com.jaltatia.axp.client.sdk.messaging

import java.time.OffsetDateTime

/**
 * State event of the messaging stream
 * @param state associated with this state event
 * @param reason associated with this state event
 * @param updatedAt date / time with this state event
 */
public data class MessagingStreamState(
    val state: EventState,
    val reason: String? = null,
    val updatedAt: OffsetDateTime = OffsetDateTime.now()
)
