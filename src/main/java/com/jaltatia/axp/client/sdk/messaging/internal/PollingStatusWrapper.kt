/*
 * Lets a MessagingStreamState be passed wherever an EventWrapper is expected.
 */
package com.jaltatia.axp.client.sdk.messaging.internal

import com.jaltatia.axp.client.sdk.messaging.MessagingStreamState

internal data class PollingStatusWrapper(val status: MessagingStreamState) : EventWrapper()
