package com.jaltatia.axp.client.sdk.messaging.internal

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

/**
 * The launch block of a synthetic delay: waits [delayMillis], then completes [deferred].
 */
internal class SyntheticDelayJob(
    private val delayMillis: Long,
    private val deferred: CompletableDeferred<Unit>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = awaitSyntheticDelay(delayMillis, deferred)
}
