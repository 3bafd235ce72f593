/*
 * Delegates to longPollingReceiver.start(), the same body as joinAndStartPolling here.
 */
package com.jaltatia.axp.client.sdk.messaging.internal

/**
 * Starts long polling.
 */
internal suspend fun MessagingUserSession.startLongPolling() {
    longPollingReceiver.start()
}
