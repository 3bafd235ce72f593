/*
 * Participant for the local user; its type is fixed as customer.
 */
package com.jaltatia.axp.client.sdk.core.internal

import com.jaltatia.axp.client.sdk.core.Participant
import com.jaltatia.axp.client.sdk.core.ParticipantType

/**
 * 'Self' participant, always of type [ParticipantType.CUSTOMER].
 */
data class SelfParticipant(
    override val participantId: String,
    override val displayName: String,
) : Participant {
    /**
     * This is a computed getter, not a constructor property, so it takes no part in equals,
     * hashCode or copy.
     */
    override val participantType: ParticipantType
        get() = ParticipantType.CUSTOMER
}
