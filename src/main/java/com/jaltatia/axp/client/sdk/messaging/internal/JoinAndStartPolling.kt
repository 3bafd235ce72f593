/*
 * Delegates to longPollingReceiver.start(), the same body as startLongPolling here.
 */
package com.jaltatia.axp.client.sdk.messaging.internal

/**
 * Starts long polling.
 */
internal suspend fun MessagingUserSession.joinAndStartPolling() {
    longPollingReceiver.start()
}
