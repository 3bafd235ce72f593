/*
 * Runs one countdown at a time, either reconnection, idle or idle grace, as a coroutine that waits
 * the configured number of seconds and then calls the listeners registered for that kind. The
 * current field records which timer is running; each start first stops that timer through
 * stopCurrentTimer, so starting a new kind replaces the old one. Listeners live in three maps,
 * keyed by handles from one shared counter, and are removed by handle. The activity method
 * restarts the idle countdown while the idle or grace timer runs.
 */
package com.jaltatia.axp.client.sdk.messaging.internal

import com.jaltatia.axp.client.sdk.core.SdkConfigKey
import com.jaltatia.axp.client.sdk.core.internal.getIdleGraceTimeout
import com.jaltatia.axp.client.sdk.core.internal.getIdleTimeout
import com.jaltatia.axp.client.sdk.core.internal.getReconnectionTimeout

import java.util.concurrent.atomic.AtomicInteger

import kotlin.reflect.KFunction

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.jetbrains.annotations.VisibleForTesting
import org.slf4j.Logger
import org.slf4j.LoggerFactory

internal class TimerControllerImpl(
    private val sdkConfig: Map<SdkConfigKey, Any>?,
    dispatcher: CoroutineDispatcher = Dispatchers.IO
): TimerController {
    /**
     * Every timer job is launched here; the default is Dispatchers.IO, and another dispatcher can
     * be passed in its place.
     */
    private val coroutineScope = CoroutineScope(dispatcher)
    /**
     * One counter serves all three maps, so handles never repeat across listener kinds: a first
     * reconnection listener gets 1 and a following idle listener gets 2.
     */
    private var atomicHandle = AtomicInteger(0)

    internal var reconnectionJob: Job? = null // one-shot for reconnection timer
    internal var idleJob: Job? = null // one-shot for idle timer
    internal var graceJob: Job? = null // one-shot for idle grace timer

    private val reconnectionTimeoutHandlers: MutableMap<Int, KFunction<Unit>> = mutableMapOf()
    private val idleTimeoutHandlers: MutableMap<Int, KFunction<Unit>> = mutableMapOf()
    private val graceTimeoutHandlers: MutableMap<Int, KFunction<Unit>> = mutableMapOf()

    /**
     * Only the running timer is named here; a timer that has fired or been stopped leaves NONE.
     */
    internal var current: TimerState = TimerState.NONE

    private val logger: Logger = LoggerFactory.getLogger("TimerController")

    /**
     * These counts expose the map sizes so that tests can check that listeners were added or
     * removed.
     */
    @get:VisibleForTesting
    internal val numIdleTimeoutHandlers: Int
        get() = idleTimeoutHandlers.size

    @get:VisibleForTesting
    internal val numReconnectionTimeoutHandlers: Int
        get() = reconnectionTimeoutHandlers.size

    @get:VisibleForTesting
    internal val numGraceTimeoutHandlers: Int
        get() = graceTimeoutHandlers.size

    override fun addReconnectionTimeoutListener(callback: KFunction<Unit>): Int {
        // incrementAndGet returns the new value, so the first handle is 1, never 0.
        val handle = atomicHandle.incrementAndGet()
        reconnectionTimeoutHandlers[handle] = callback
        return handle
    }
    override fun addIdleTimeoutListener(callback: KFunction<Unit>): Int {
        val handle = atomicHandle.incrementAndGet()
        idleTimeoutHandlers[handle] = callback
        return handle
    }

    fun addGraceTimeoutListener(callback: KFunction<Unit>): Int {
        val handle = atomicHandle.incrementAndGet()
        graceTimeoutHandlers[handle] = callback
        return handle
    }

    override fun removeReconnectionTimeoutListener(handle: Int) {
        // Removing an unknown handle leaves the map unchanged.
        reconnectionTimeoutHandlers.remove(handle)
    }

    fun removeIdleTimeoutListener(handle: Int) {
        idleTimeoutHandlers.remove(handle)
    }

    fun removeGraceTimeoutListener(handle: Int) {
        graceTimeoutHandlers.remove(handle)
    }

    /**
     * Each stop method acts only when its own state is current, so this picks the single running
     * timer and sets the state back to NONE.
     */
    private fun stopCurrentTimer() {
        when(current) {
            TimerState.IDLE -> stopIdleTimer()

            TimerState.RECONNECTION -> stopReconnectionTimer()

            TimerState.GRACE -> stopGraceTimer()

            TimerState.NONE -> logger.debug("No timer to stop")
        }
    }

    override fun startReconnectionTimer() {
        stopCurrentTimer()

        current = TimerState.RECONNECTION

        reconnectionJob = coroutineScope.launch {
            // The configured value is multiplied by 1000 to give milliseconds, so a value of 30
            // waits 30000 ms before the listeners run.
            delay(sdkConfig.getReconnectionTimeout() * 1000L)
            invokeReconnectionTimeoutHandlers()
        }

        logger.debug(RECONNECTION_TIMER_STARTED)
    }

    private fun stopReconnectionTimer() {
        // After the timer has fired, current is already NONE, so this check skips cancelling a job
        // that has finished.
        if(current == TimerState.RECONNECTION) {
            reconnectionJob?.cancel()

            current = TimerState.NONE
        }
    }

    override suspend fun startIdleTimer() {
        stopCurrentTimer()

        current = TimerState.IDLE

        idleJob = coroutineScope.launch {
            delay(sdkConfig.getIdleTimeout() * 1000L)
            invokeIdleTimeoutHandlers()
        }

        logger.debug(IDLE_TIMER_STARTED)
    }

    private fun stopIdleTimer() {
        if(current == TimerState.IDLE) {
            idleJob?.cancel()

            current = TimerState.NONE
        }
    }

    override fun startGraceTimer() {
        stopCurrentTimer()

        current = TimerState.GRACE

        graceJob = coroutineScope.launch {
            delay(sdkConfig.getIdleGraceTimeout() * 1000L)
            invokeGraceTimeoutHandlers()
        }

        logger.debug(GRACE_TIMER_STARTED)
    }

    private fun stopGraceTimer() {
        if(current == TimerState.GRACE) {
            graceJob?.cancel()

            current = TimerState.NONE
        }
    }

    /**
     * Unlike the single stop methods, this cancels all three jobs whatever the current state is
     * and then drops the references to them.
     */
    fun stopAllTimers() {
        reconnectionJob?.cancel()
        idleJob?.cancel()
        graceJob?.cancel()

        idleJob = null
        graceJob = null
        reconnectionJob = null
        current = TimerState.NONE

        logger.debug(ALL_TIMERS_STOPPED)
    }

    /**
     * Listeners run one after another inside the timer coroutine, in the order they were added,
     * because mutableMapOf keeps insertion order.
     */
    private suspend fun invokeReconnectionTimeoutHandlers() {
        logger.debug(RECONNECTION_TIMEOUT_OCCURRED)

        // The state is cleared before the listeners run, so a listener that starts another timer
        // does not cancel this running job through stopCurrentTimer.
        current = TimerState.NONE

        // handlers are suspend functions without parameters
        reconnectionTimeoutHandlers.values.forEach { (it as suspend () -> Unit)() }
    }

    private suspend fun invokeIdleTimeoutHandlers() {
        logger.debug(IDLE_TIMEOUT_OCCURRED)

        current = TimerState.NONE

        idleTimeoutHandlers.values.forEach { (it as suspend () -> Unit)() }
    }

    private suspend fun invokeGraceTimeoutHandlers() {
        logger.debug(GRACE_TIMEOUT_OCCURRED)

        current = TimerState.NONE

        graceTimeoutHandlers.values.forEach { (it as suspend () -> Unit)() }
    }

    /**
     * Activity resets the idle countdown only while the idle or grace timer runs, so a grace timer
     * is replaced by a fresh idle timer. A reconnection timer is left alone. The restart is
     * launched because startIdleTimer is a suspend function, undispatched so that it is done
     * before a timer that the caller starts next.
     */
    override fun activity() {
        if(current == TimerState.IDLE || current == TimerState.GRACE) {
            // reset the timer
            coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
                // startIdleTimer stops the running idle or grace job through stopCurrentTimer
                // before it launches the new idle job.
                startIdleTimer()
            }
        }
    }
}
