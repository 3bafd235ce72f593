/*
 * Declares idle, grace and reconnection timer controls, plus callback registration that returns
 * integer handles.
 */
package com.jaltatia.axp.client.sdk.messaging.internal

import kotlin.reflect.KFunction

interface TimerController {
    suspend fun startIdleTimer()
    fun startGraceTimer()
    fun startReconnectionTimer()
    fun activity()
    fun addIdleTimeoutListener(callback: KFunction<Unit>): Int
    /**
     * The returned Int is the handle that removeReconnectionTimeoutListener takes.
     */
    fun addReconnectionTimeoutListener(callback: KFunction<Unit>): Int
    fun removeReconnectionTimeoutListener(handle: Int)
}
