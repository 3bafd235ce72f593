package com.jaltatia.axp.client.sdk.core

/**
 * An object describing a participant who takes part in any type of interaction
 */
interface Participant {
    /**
     * The unique identifier of the participant
     */
    val participantId: String

    /**
     * The type of participant
     */
    val participantType: ParticipantType

    /**
     * The name that can be displayed for the participant
     */
    val displayName: String
}
