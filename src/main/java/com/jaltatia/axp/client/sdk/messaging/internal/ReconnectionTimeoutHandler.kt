package com.jaltatia.axp.client.sdk.messaging.internal

/**
 * Invoked when we reach the reconnection timeout and are still retrying.
 *
 * @param receiver The long-polling receiver whose reconnection timeout is handled
 */
internal class ReconnectionTimeoutHandler(private val receiver: LongPollingReceiver) {
    /**
     * Operator invoke lets the handler be called like a suspend function.
     */
    suspend operator fun invoke() = receiver.handleReconnectionTimeout()
}
