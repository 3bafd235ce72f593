package com.jaltatia.axp.client.sdk.messaging.internal

import com.jaltatia.axp.client.sdk.core.internal.getSessionReSyncType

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
        // value is fixed for this call, so CLOSED re-syncs repeatedly until the collector is
        // cancelled; other states return at once.
        while (value == LongPollingState.CLOSED) {
            // The config value is in seconds, so 5 gives a 5000 ms delay.
            delay(session.sdk.config.sdkConfig.getSessionReSyncType() * 1000L)
            session.reSyncSession()
        }
    }
}
