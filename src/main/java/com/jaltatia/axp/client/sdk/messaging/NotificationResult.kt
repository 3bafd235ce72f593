package com.jaltatia.axp.client.sdk.messaging

import com.jaltatia.axp.client.sdk.core.Participant
import java.time.OffsetDateTime

/**
 * Generic notification result
 */
public data class NotificationResult(
    /**
     * Notification original event sending time.
     */
    val eventDate: OffsetDateTime?,
    /**
     * Notification original event sending participant.
     */
    val participant: Participant?,
    /**
     * Notification message
     */
    val message: Message?,
    /**
     * Notification type
     */
    val type: NotificationType
)
