package com.jaltatia.axp.client.sdk.messaging.internal

import com.jaltatia.axp.client.sdk.core.internal.ConversationForModules

import kotlinx.coroutines.delay

/**
 * Suspends until the customer has joined the engagement, checking every 200 ms.
 * @param conversation The conversation details to check.
 */
internal suspend fun waitForCustomerJoin(
    conversation: ConversationForModules,
) {
    // Checked once before any delay, so an already joined customer returns immediately.
    var isCustomerJoined = conversation.isCustomerJoinedEngagement()

    // There is no timeout; this ends only on join or when the coroutine is cancelled during delay.
    while (!isCustomerJoined) {
        delay(MessagingUserSession.PARTICIPANT_JOIN_DELAY_MS)
        isCustomerJoined = conversation.isCustomerJoinedEngagement()
    }
}
