package com.jaltatia.axp.client.sdk.messaging.internal

import com.jaltatia.axp.client.sdk.core.internal.ConversationForModules

/**
 * Fetches the messages missed during inactivity, records their ids and dispatches them
 * to the engagement event handler.
 *
 * @param conversation The most recently fetched data for the conversation
 */
internal suspend fun LongPollingReceiver.dispatchNewMessages(conversation: ConversationForModules) {
    val newMessages = fetchOlderMessagesDuringInactivity(conversation.conversationId)
    // Ids are recorded before dispatch; an empty fetch adds nothing and dispatches an empty list.
    dispatchedMessageIds.addAll(newMessages.map { it.messageId })
    dispatchEvents(newMessages.map { MessageEventWrapper(it) })
}
