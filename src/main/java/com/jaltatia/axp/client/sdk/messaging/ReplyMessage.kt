/*
 * Builds a reply message body with the same 512-character payload and 50-character text limits as
 * a postback, but tags the selected action "reply" and passes an optional icon URI through to it.
 */
package com.jaltatia.axp.client.sdk.messaging

import com.jaltatia.axp.client.sdk.messaging.internal.ActionImpl
import com.jaltatia.axp.client.sdk.messaging.internal.ElementTextImpl
import com.jaltatia.axp.client.sdk.messaging.internal.RichMediaPayloadImpl
import java.net.URI

data class ReplyMessage(val text: String,
                        val payload: String,
                        val iconUrl: URI? = null ) : MessageBody {

    init {
        require(payload.isNotBlank() && payload.length <= 512) { "Payload shouldn't be empty or more than 512 characters" }
        require(text.isNotBlank() && text.length <= 50) { "Text shouldn't be empty or more than 50 characters" }
    }

    /**
     * The visible text travels in the action, so the element text is left empty.
     */
    override val elementText: ElementText = ElementTextImpl("", TextType.PLAINTEXT)

    override val elementType: ElementType  = ElementType.REPLY

    override val richMediaPayload: RichMediaPayload = RichMediaPayloadImpl(
            selectedAction = ActionImpl("reply", text, payload, iconUrl = iconUrl) )
}
