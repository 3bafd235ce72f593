/*
 * Termination runs its cleanup as a coroutine in the object's own scope, which is a child of a
 * parent scope or a standalone Job, so terminate returns before that cleanup has finished.
 */
package com.jaltatia.axp.client.sdk.util

import kotlin.concurrent.withLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Support for making a class, that creates coroutines, terminable.
 */
abstract class TerminableWithScope(parentScope: CoroutineScope? = null)
    : Terminable() {
    constructor(terminableWithScope: TerminableWithScope)
        : this(terminableWithScope.coroutineScope)

    val coroutineScope: CoroutineScope = parentScope
        ?.childJobCoroutineScope()
        ?: CoroutineScope(Job())

    protected open suspend fun performTerminationInScope() {
    }

    /**
     * This is final and empty, so subclasses put their cleanup in performTerminationInScope.
     */
    final override fun performTermination() {
    }

    override fun terminate() {
        stateLock.withLock {
            assertAlive()
            onStartingTermination()
        }

        coroutineScope.launch {
            performTerminationInScope()
            // Cancelling the scope also cancels this coroutine, but the completion hook below
            // still runs because no suspension point follows; if performTerminationInScope throws,
            // neither step runs.
            coroutineScope.cancel()

            stateLock.withLock {
                onTerminationCompleted()
            }
        }
    }
}
