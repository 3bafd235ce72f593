package com.jaltatia.axp.client.sdk.messaging.internal

/**
 * The timer that [TimerControllerImpl] is running, if any.
 */
internal enum class TimerState {
    NONE,
    IDLE,
    RECONNECTION,
    GRACE,
}
