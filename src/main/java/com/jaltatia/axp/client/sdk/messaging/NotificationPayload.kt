package com.jaltatia.axp.client.sdk.messaging

import java.time.OffsetDateTime

/**
 * Model of notification event, describing a single messaging notification event instance
 */
public data class NotificationPayload(
    /**
     * Notification original event sending time.
     */
    val eventDate: OffsetDateTime,
    /**
     * Event unique identifier
     */
    val eventId: String,
    /**
     * Messaging conversation identifier the notification is related to.
     */
    val conversationId: String,
    /**
     * The AXP session identifier.
     */
    val sessionId: String
)
