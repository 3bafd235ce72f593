package com.jaltatia.axp.client.sdk.core.internal

import com.jaltatia.axp.client.sdk.core.DialogStatus
import com.jaltatia.axp.client.sdk.core.Participant
import java.time.OffsetDateTime

/**
 * Transport class that carries all data needed to create or update a dialog instance.
 */
internal data class DialogDataForModules(
    val dialogId: String,
    val dialogStatus: DialogStatus,
    val conversationId: String,
    val engagementParameters: Map<String, String>?,
    val createdAt: OffsetDateTime,
    val lastUpdatedAt: OffsetDateTime,
    val engagementId: String,
    val initialParticipants: Set<Participant>
)
