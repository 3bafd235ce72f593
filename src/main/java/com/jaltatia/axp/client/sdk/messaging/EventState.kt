/*
 * Four states, covering connecting, connected, closed and failure.
 */
package com.jaltatia.axp.client.sdk.messaging

public enum class EventState {
    CONNECTING,
    CONNECTED,
    CLOSED,
    FAILURE
}
