package com.jaltatia.axp.client.sdk.messaging.internal

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job

/**
 * Invoked when we wish to proactively terminate the synthetic delay.
 *
 * @param deferred The deferred to complete when terminating the synthetic delay
 * @param job The job to cancel upon terminating the synthetic delay
 * @param receiver The long-polling receiver to terminate the synthetic delay in
 */
internal class SyntheticDelayClearer(
    private val deferred: CompletableDeferred<Unit>,
    private val job: Job,
    private val receiver: LongPollingReceiver,
) : () -> Unit {
    override fun invoke() {
        // Cancel and complete only while the delay is pending, so a repeated call does nothing
        // here.
        if (deferred.isActive) {
            job.cancel()
            deferred.complete(Unit)
        }
        // Runs even when the delay already ended.
        receiver.clearSyntheticDelay = null
    }
}
