/*
 * Builds a postback message body whose label and payload are checked at construction and carried
 * only in the rich media payload's selected action, tagged "postback"; the element text stays an
 * empty plain-text string.
 */
package com.jaltatia.axp.client.sdk.messaging

import com.jaltatia.axp.client.sdk.messaging.internal.ActionImpl
import com.jaltatia.axp.client.sdk.messaging.internal.ElementTextImpl
import com.jaltatia.axp.client.sdk.messaging.internal.RichMediaPayloadImpl

data class PostbackMessage(val text: String, val payload: String) : MessageBody {

    init {
        // Whitespace-only values fail as well; a 513-character payload or a 51-character text
        // throws IllegalArgumentException here, before the properties below are set.
        require(payload.isNotBlank() && payload.length <= 512) { "Payload shouldn't be empty or more than 512 characters" }
        require(text.isNotBlank() && text.length <= 50) { "Text shouldn't be empty or more than 50 characters" }
    }

    override val elementText: ElementText = ElementTextImpl("", TextType.PLAINTEXT)

    override val elementType: ElementType = ElementType.POSTBACK

    override val richMediaPayload: RichMediaPayload = RichMediaPayloadImpl(
            selectedAction = ActionImpl("postback", text, payload))
}
