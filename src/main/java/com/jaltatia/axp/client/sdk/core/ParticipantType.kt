package com.jaltatia.axp.client.sdk.core

/**
 * Allowed values of the participantType attribute of a participant
 */
enum class ParticipantType {
    /**
     * Declaration order sets ordinal and compareTo, so reordering changes both.
     */
    CUSTOMER,
    AGENT,
    SUPERVISOR,
    SYSTEM,
    BOT
}
