/*
 * Termination runs in three phases: a check and start hook under stateLock, then unlocked
 * termination work, then a completion hook under the lock again.
 */
package com.jaltatia.axp.client.sdk.util

import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Support for making a class terminable.
 */
abstract class Terminable {
    protected val stateLock: Lock = ReentrantLock()

    abstract val ended: Boolean

    protected abstract fun onStartingTermination()

    protected open fun performTermination() {
    }

    protected open fun onTerminationCompleted() {
    }

    /**
     * A second call is rejected by assertAlive only once ended reports true.
     */
    protected open fun terminate() {
        stateLock.withLock {
            assertAlive()
            onStartingTermination()
        }

        performTermination()

        stateLock.withLock {
            onTerminationCompleted()
        }
    }

    protected fun assertAlive() {
        // check throws IllegalStateException with this message.
        check(!ended) {
            "Can not be called after this has terminated."
        }
    }
}
