/*
 * Unit tests of TimerControllerImpl with no server. One checks that starting a timer cancels the
 * one running and that activity restarts only the idle or grace timer; the other checks that an
 * ended idle timer calls its listeners until they are removed.
 */
package com.jaltatia.axp.client.sdk.messaging.internal

import com.jaltatia.axp.client.sdk.core.SdkConfigKey
import com.jaltatia.axp.client.sdk.within
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class TimerControllerTest {
    private var idleTimeouts = 0

    /**
     * Listener for the second test; idleTimeouts counts its calls.
     */
    private suspend fun onIdle() { idleTimeouts++ }

    @Test
    fun oneTimerRunsAtATimeAndActivityResetsOnlyIdleOrGrace() = runBlocking<Unit> {
        val timers = TimerControllerImpl(null)
        timers.startIdleTimer()
        assertEquals(TimerState.IDLE, timers.current)
        timers.startGraceTimer()
        assertEquals(TimerState.GRACE, timers.current)
        assertTrue(timers.idleJob!!.isCancelled)
        timers.activity()
        within { while (timers.current != TimerState.IDLE) delay(10) }
        assertTrue(timers.graceJob!!.isCancelled)
        timers.startReconnectionTimer()
        assertTrue(timers.idleJob!!.isCancelled)
        timers.activity()
        // After 200 ms the reconnection timer still runs: activity did not replace it.
        delay(200)
        assertEquals(TimerState.RECONNECTION, timers.current)
        timers.stopAllTimers()
        assertEquals(TimerState.NONE, timers.current)
    }

    @Test
    fun anEndedTimerCallsItsListenersUntilTheyAreRemoved() = runBlocking<Unit> {
        // IDLE_TIMEOUT 0 makes the idle timer end at once.
        val timers = TimerControllerImpl(mapOf(SdkConfigKey.IDLE_TIMEOUT to 0))
        val handle = timers.addIdleTimeoutListener(::onIdle)
        timers.startIdleTimer()
        within { while (idleTimeouts == 0) delay(10) }
        assertEquals(TimerState.NONE, timers.current)
        timers.removeIdleTimeoutListener(handle)
        timers.startIdleTimer()
        within { while (timers.current != TimerState.NONE) delay(10) }
        // Still 1: the removed listener was not called on the second run.
        assertEquals(1, idleTimeouts)
    }
}
