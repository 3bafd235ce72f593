/*
 * Lists the three collaboration channel kinds.
 */
package com.jaltatia.axp.client.sdk.core.internal

/**
 * Collaboration/communication channels.
 */
enum class AxpChannel {
    MESSAGING,
    CALLING,
    SCREENSHARING,
}
