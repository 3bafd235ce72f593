package com.jaltatia.axp.client.sdk.messaging.internal

/**
 * Reasons why an event stream might fail.
 * 
 * Categorizes the types of failures that can occur during event streaming.
 */
internal enum class EventStreamFailureReason {
    /** Authentication failed */
    UNAUTHORIZED,
    /** Access forbidden */
    FORBIDDEN,
    /** Server error occurred on the backend */
    SERVER_ERROR,
    /** Server is unreachable */
    SERVER_UNREACHABLE,
    /** Unexpected error occurred during streaming */
    UNEXPECTED_ERROR,
    /** Reconnection timed out */
    RECONNECTION_TIMEOUT
}
