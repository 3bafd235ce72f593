package com.jaltatia.axp.client.sdk.messaging.internal

import com.jaltatia.axp.client.sdk.core.internal.getSessionReSyncTime

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

/**
 * Long polling collector that re-syncs the session after the configured delay for as long as the collected state
 * is closed.
 */
internal class PollSessionCollector(
    private val session: MessagingUserSession
) : FlowCollector<LongPollingState> {
    override suspend fun emit(value: LongPollingState) {
        // The receiver's state is read anew, so this ends once polling runs again; other states
        // return at once.
        while (session.longPollingReceiver.currentState.value == LongPollingState.CLOSED) {
            // The config value is in seconds, so 5 gives a 5000 ms delay.
            delay(session.sdk.config.sdkConfig.getSessionReSyncTime() * 1000L)
            session.reSyncSession()
        }
    }
}
