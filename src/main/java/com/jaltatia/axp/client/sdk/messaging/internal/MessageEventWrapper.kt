/*
 * Wraps one Message as an EventWrapper, the form dispatchNewMessages passes to dispatchEvents.
 */
package com.jaltatia.axp.client.sdk.messaging.internal

import com.jaltatia.axp.client.sdk.messaging.Message

data class MessageEventWrapper(val message: Message) : EventWrapper()
