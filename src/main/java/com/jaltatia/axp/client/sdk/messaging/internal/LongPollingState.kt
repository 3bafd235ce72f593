package com.jaltatia.axp.client.sdk.messaging.internal

/**
 * The possible states of the long polling process.
 */
enum class LongPollingState {
    /**
     * Declaration order fixes ordinals; reordering changes any ordinal-based comparison.
     */
    CLOSED,
    FAILED,
    RETRY,
    PAUSED,
    CONNECTING,
    CONNECTED,
}
