/*
 * Helpers for child coroutine scopes and Duration-based delays.
 */
package com.jaltatia.axp.client.sdk.util

import java.time.Duration
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

fun CoroutineScope.childJobCoroutineScope(): CoroutineScope = coroutineContext.childJobCoroutineScope()

/**
 * Cancelling the parent Job cancels the new scope, while cancelling the scope leaves the parent
 * running; with no parent Job the scope gets a standalone Job.
 */
fun CoroutineContext.childJobCoroutineScope(): CoroutineScope {
    val parentJob = this[Job]
    return if (parentJob == null) {
        CoroutineScope(Job() + this)
    } else {
        CoroutineScope(Job(parentJob) + minusKey(Job))
    }
}

suspend fun delay(duration: Duration) = kotlinx.coroutines.delay(duration.asDelayMillis)

/**
 * Zero or negative durations give 0, and positive sub-millisecond durations round up to 1, e.g.
 * 500 microseconds gives 1.
 */
val Duration.asDelayMillis
    get() = takeIf { it > Duration.ZERO }?.toMillis()?.coerceAtLeast(1L) ?: 0L
