package com.jaltatia.axp.client.sdk.messaging.internal

/**
 * Restarts long polling if it is closed.
 */
internal suspend fun MessagingUserSession.restartPollingIfClosed() {
    // The receiver itself decides whether polling is closed before restarting it.
    longPollingReceiver.restartPollIfClosed()
}
