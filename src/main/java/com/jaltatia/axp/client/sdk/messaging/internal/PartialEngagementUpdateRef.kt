/*
 * Wraps a session so that partiallyUpdateEngagement can be handed around as a suspend function of
 * three arguments that returns a Boolean.
 */
package com.jaltatia.axp.client.sdk.messaging.internal

import com.jaltatia.axp.client.sdk.core.Participant

/**
 * Function reference to [MessagingUserSession.partiallyUpdateEngagement].
 */
internal class PartialEngagementUpdateRef(
    private val session: MessagingUserSession,
) : suspend (String, EngagementUpdateType, Participant) -> Boolean {
    /**
     * The arguments pass through unchanged and in order, and the Boolean is the session's own
     * result.
     */
    override suspend fun invoke(
        engagementId: String,
        updateType: EngagementUpdateType,
        participant: Participant,
    ): Boolean = session.partiallyUpdateEngagement(engagementId, updateType, participant)
}
