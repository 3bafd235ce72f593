/*
 * Wraps one Event as an EventWrapper subtype, with data-class equality and copy.
 */
package com.jaltatia.axp.client.sdk.messaging.internal

import com.jaltatia.axp.client.sdk.messaging.model.Event

internal data class ServerEventWrapper(
    val event: Event
) : EventWrapper()
