/*
 * Adds messaging operations to Conversation by handing each one to the chat session held in
 * AxpMessaging, keyed by this conversation's conversationId. Suspending functions return an
 * AxpResult. Each Async variant casts the receiver to ConversationImpl, runs the matching
 * suspending call in that conversation's coroutineScope and passes the result to a
 * ResponseHandler. Every send goes through sendRichMediaMessage, and plain strings are first
 * wrapped as TextMessage. A session must exist before the flow getters or getMessages are used,
 * because they throw when chatSession is null, while the listener functions just do nothing.
 */
package com.jaltatia.axp.client.sdk.messaging

import com.jaltatia.axp.client.sdk.core.AxpFailureResult
import com.jaltatia.axp.client.sdk.core.AxpResult
import com.jaltatia.axp.client.sdk.core.AxpSuccessResult
import com.jaltatia.axp.client.sdk.core.Conversation
import com.jaltatia.axp.client.sdk.core.FieldChangedListener
import com.jaltatia.axp.client.sdk.core.PageIterator
import com.jaltatia.axp.client.sdk.core.ResponseHandler
import com.jaltatia.axp.client.sdk.core.SessionNotFound
import com.jaltatia.axp.client.sdk.core.internal.ConversationImpl
import com.jaltatia.axp.client.sdk.core.internal.handleAsyncOperationWithCallback
import com.jaltatia.axp.client.sdk.messaging.internal.SESSION_NOT_FOUND
import com.jaltatia.axp.client.sdk.messaging.internal.checkPreReqBeforeSendMessage

import kotlinx.coroutines.flow.SharedFlow

public val Conversation.messageArrivedFlow: SharedFlow<Message>
    get() {
        // requireNotNull throws IllegalArgumentException with the SESSION_NOT_FOUND message when
        // no chat session exists, so reading this property before a session is set up fails at
        // once.
        val session =
            requireNotNull(AxpMessaging.chatSession) { SESSION_NOT_FOUND }
        return session.messageArrivedFlow(conversationId)
    }

public val Conversation.messageDeliveredFlow: SharedFlow<Message>
    get() {
        val session =
            requireNotNull(AxpMessaging.chatSession) { SESSION_NOT_FOUND }
        return session.messageDeliveredFlow(conversationId)
    }

public suspend fun Conversation.sendMessage(message: String, parentMessageId: String? = null): AxpResult<Message> =
    sendRichMediaMessage(TextMessage(message), parentMessageId)

/**
 * The cast throws ClassCastException for any Conversation that is not a ConversationImpl, because
 * only that class supplies the coroutineScope used to run the send.
 */
public fun Conversation.sendMessageAsync(
    message: String,
    parentMessageId: String? = null,
    responseHandler: ResponseHandler<Message>
): Unit = (this as ConversationImpl).coroutineScope.handleAsyncOperationWithCallback(responseHandler) {
    sendMessage(message, parentMessageId)
}

public fun Conversation.addMessageArrivedListener(listener: FieldChangedListener<Message>) {
    // When chatSession is null the call is skipped, so the listener is never registered and the
    // caller gets no error; the other listener functions behave the same way.
    AxpMessaging.chatSession?.addMessageArrivedListener(conversationId, listener)
}

public fun Conversation.removeMessageArrivedListener(listener: FieldChangedListener<Message>) {
    AxpMessaging.chatSession?.removeMessageArrivedListener(conversationId, listener)
}

public fun Conversation.addMessageDeliveredListener(listener: FieldChangedListener<Message>) {
    AxpMessaging.chatSession?.addMessageDeliveredListener(conversationId, listener)
}

public fun Conversation.removeMessageDeliveredListener(listener: FieldChangedListener<Message>) {
    AxpMessaging.chatSession?.removeMessageDeliveredListener(conversationId, listener)
}

public suspend fun Conversation.getMessages(pageSize: Int = 10): AxpResult<PageIterator<Message>> =
    AxpMessaging.chatSession!!.getMessages(this as ConversationImpl, pageSize)


public fun Conversation.getMessagesAsync(
    pageSize: Int = 10,
    responseHandler: ResponseHandler<PageIterator<Message>>
): Unit = (this as ConversationImpl).coroutineScope.handleAsyncOperationWithCallback(responseHandler) {
    getMessages(pageSize)
}

/**
 * Send a message to this Conversation.
 *
 * @param message [MessageBody] to send.
 * @param parentMessageId Id of the message forming a parent message to reply.
 *
 */
public suspend fun Conversation.sendMessage(
    message: MessageBody,
    parentMessageId: String? = null
): AxpResult<Message> =
    sendRichMediaMessage(message, parentMessageId)

/**
 * Asynchronously send a message to this Conversation.
 *
 * @param message [MessageBody] to send.
 * @param responseHandler [ResponseHandler] Callback containing the result of the send.
 * @param parentMessageId Id of the message forming a parent message to reply.
 *
 */
public fun Conversation.sendMessageAsync(
    message: MessageBody,
    responseHandler: ResponseHandler<Message>,
    parentMessageId: String? = null
): Unit = (this as ConversationImpl).coroutineScope.handleAsyncOperationWithCallback(responseHandler) {
    sendRichMediaMessage(message, parentMessageId)
}

// On a missing session, re-syncs it once and retries the send.
private suspend fun Conversation.sendRichMediaMessage(message: MessageBody,
                                           parentMessageId: String?): AxpResult<Message> {
    // On success the prerequisite check yields the chat dialog that performs the actual send.
    return when (val chatDialogResult = checkPreReqBeforeSendMessage()) {
        is AxpSuccessResult -> {
            chatDialogResult.value.sendMessage(message, parentMessageId)
        }
        is AxpFailureResult -> {
            val error = chatDialogResult.error
            // Only SessionNotFound leads to recovery, and any other error is returned unchanged.
            if (error !is SessionNotFound) {
                AxpFailureResult(error)
            } else {
                // If reSyncSession returns true the function calls itself and returns that
                // attempt's result. A false result, or null because chatSession is null, falls to
                // else and returns the original SessionNotFound error.
                when (AxpMessaging.chatSession?.reSyncSession()) {
                    true -> sendRichMediaMessage(message, parentMessageId)
                    else -> AxpFailureResult(error)
                }
            }
        }
    }
}
