package com.jaltatia.axp.client.sdk.messaging

/**
 * Messaging notification types defining the possible event notifications
 */
public enum class NotificationType {
    /**
     * Message has been posted by a participant.
     */
    MESSAGE_ARRIVED,
    /**
     * Participant has been added.
     */
    PARTICIPANT_ADDED,
    /**
     * Participant has been removed.
     */
    PARTICIPANT_REMOVED,
    /**
     * Has no documented meaning; `when` matches should still handle it.
     */
    UNKNOWN
}
