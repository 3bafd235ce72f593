/*
 * Carries a participant event's identifiers, type and timestamp with the affected participant,
 * which is a var and can be replaced later.
 */
package com.jaltatia.axp.client.sdk.messaging.internal

import com.jaltatia.axp.client.sdk.core.Participant
import java.time.OffsetDateTime

class ParticipantEventPayload(
    val eventId: String,
    val eventType: String,
    val eventDate: OffsetDateTime,
    val sessionId: String,
    val dialogId: String,
    val engagementId: String,
    val conversationId: String,
    var participant: Participant
)
