/*
 * Extension functions link a conversation to its messaging dialog through the shared
 * AxpMessaging.chatSession. checkPreReqBeforeSendMessage runs before a send: it requires the
 * conversation's session id to match the chat session's, then returns the existing MESSAGING
 * dialog or calls addChat. addChat refuses a second dialog, and performAddChat starts one on the
 * chat session and registers it under DialogType.MESSAGING only on success.
 */
package com.jaltatia.axp.client.sdk.messaging.internal

import com.jaltatia.axp.client.sdk.core.AxpResult
import com.jaltatia.axp.client.sdk.core.AxpSuccessResult
import com.jaltatia.axp.client.sdk.core.Conversation
import com.jaltatia.axp.client.sdk.core.ParticipantType
import com.jaltatia.axp.client.sdk.core.internal.ConversationForModules
import com.jaltatia.axp.client.sdk.core.internal.ConversationImpl
import com.jaltatia.axp.client.sdk.core.internal.DialogType
import com.jaltatia.axp.client.sdk.messaging.AxpMessaging

/**
 * Throws ClassCastException for a non-ConversationImpl and returns null when no MESSAGING dialog
 * is registered.
 */
internal fun Conversation.getChatDialog() =
    (this as ConversationImpl).dialogByType(DialogType.MESSAGING) as MessageDialog?

internal suspend fun ConversationImpl.performAddChat(): AxpResult<MessageDialog> {
    // Throws IllegalArgumentException with SESSION_NOT_FOUND when no chat session exists.
    val chatSession = requireNotNull(AxpMessaging.chatSession) { SESSION_NOT_FOUND }
    return chatSession.startChatDialog(this).onSuccess { addDialog(DialogType.MESSAGING, it) }
}

internal suspend fun Conversation.addChat(): AxpResult<MessageDialog> {
    val chatDialog = getChatDialog()
    // Throws IllegalStateException when a chat dialog already exists, so each conversation gets
    // one.
    check(chatDialog == null) { "$this already has a chat session: $chatDialog" }
    return (this as ConversationImpl).performAddChat()
}

internal fun ConversationForModules.clearAll() {
    val chatSession = requireNotNull(AxpMessaging.chatSession) { SESSION_NOT_FOUND }
    chatSession.clearEngagement()
}

internal suspend fun Conversation.checkPreReqBeforeSendMessage(): AxpResult<out MessageDialog> {
    // Throws IllegalArgumentException when the conversation belongs to a different session than
    // the current chat session.
    require(session.sessionId == AxpMessaging.chatSession?.sessionId)
    // The inner return exits the function with the existing dialog, so addChat runs only when none
    // is registered.
    return getChatDialog()?.let { return AxpSuccessResult(it) } ?: addChat()
}

/**
 * False for an empty participant list; true once any participant is a CUSTOMER.
 */
internal fun ConversationForModules.isCustomerJoinedEngagement() = participants.any {
    it.participantType == ParticipantType.CUSTOMER
}
