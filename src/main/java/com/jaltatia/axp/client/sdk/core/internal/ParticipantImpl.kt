/*
 * Immutable Participant value; as a data class, its equality and hash cover all three fields.
 */
package com.jaltatia.axp.client.sdk.core.internal

import com.jaltatia.axp.client.sdk.core.Participant
import com.jaltatia.axp.client.sdk.core.ParticipantType

data class ParticipantImpl(
    override val participantId: String,
    override val participantType: ParticipantType,
    override val displayName: String,
) : Participant
