package com.jaltatia.axp.client.sdk.messaging.internal

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay

/** Waits for the given delay, then completes the deferred if it is still active. */
internal suspend fun awaitSyntheticDelay(delayMillis: Long, deferred: CompletableDeferred<Unit>) {
    delay(delayMillis)
    // Skip when the clearer has already completed the deferred early.
    if (deferred.isActive) {
        deferred.complete(Unit)
    }
}
