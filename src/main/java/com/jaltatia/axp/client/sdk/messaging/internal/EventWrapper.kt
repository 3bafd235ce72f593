package com.jaltatia.axp.client.sdk.messaging.internal

/**
 * Sealed class representing different types of events in the messaging system.
 * Provides a unified way to handle various event types processed by the EventDispatcher.
 */
sealed class EventWrapper
