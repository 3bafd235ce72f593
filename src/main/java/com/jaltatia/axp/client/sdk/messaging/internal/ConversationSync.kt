package com.jaltatia.axp.client.sdk.messaging.internal

import com.jaltatia.axp.client.sdk.core.internal.ConversationForModules
import kotlinx.coroutines.CoroutineScope

/**
 * The launch block that dispatches the messages of [conversation] missed during inactivity.
 */
internal class ConversationSync(
    private val conversation: ConversationForModules,
    private val receiver: LongPollingReceiver,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = receiver.dispatchNewMessages(conversation)
}
