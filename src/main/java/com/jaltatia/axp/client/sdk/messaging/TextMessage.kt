/*
 * Wraps non-blank plain text of at most 4096 characters as a message body with no rich media
 * payload.
 */
package com.jaltatia.axp.client.sdk.messaging

import com.jaltatia.axp.client.sdk.messaging.internal.ElementTextImpl

data class TextMessage(val message: String) : MessageBody {

    init {
        require(message.isNotBlank() && message.length <= 4096) { "Message text shouldn't be empty or more than 4096 characters" }
    }

    override val elementType: ElementType = ElementType.TEXT

    /**
     * A getter, so each read builds a new ElementTextImpl from the message.
     */
    override val elementText: ElementText
        get() = ElementTextImpl(message, TextType.PLAINTEXT)

    override val richMediaPayload: RichMediaPayload? = null
}
