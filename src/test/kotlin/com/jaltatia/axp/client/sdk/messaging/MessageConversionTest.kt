/*
 * Checks the conversions between the SDK's message types and the wire models, with no network.
 * asSendMessageBody turns an outgoing message into a SendMessage request. It takes dialog id,
 * session id, parent id and an optional attachment id. asMessage turns a listed message model into
 * the SDK's Message for a given conversation id. Sender, text format, element type, payload and
 * attachments are compared field by field.
 */
package com.jaltatia.axp.client.sdk.messaging

import com.jaltatia.axp.client.sdk.core.ParticipantType
import com.jaltatia.axp.client.sdk.messaging.internal.asMessage
import com.jaltatia.axp.client.sdk.messaging.internal.asSendMessageBody
import com.jaltatia.axp.client.sdk.messaging.model.Attachment as AttachmentModel
import com.jaltatia.axp.client.sdk.messaging.model.BodyElement
import com.jaltatia.axp.client.sdk.messaging.model.ElementText as ElementTextModel
import com.jaltatia.axp.client.sdk.messaging.model.Message as MessageModel
import com.jaltatia.axp.client.sdk.messaging.model.ParticipantType as ParticipantTypeModel
import com.jaltatia.axp.client.sdk.messaging.model.RichMediaPayload as RichMediaPayloadModel
import com.jaltatia.axp.client.sdk.messaging.model.TextFormat
import java.net.URI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class MessageConversionTest {
    @Test
    fun aBodyBecomesTheRequest() {
        // A postback keeps its label and payload in selectedAction, while its element text is
        // empty and plaintext.
        val postback = PostbackMessage("Yes", "answer=yes").asSendMessageBody("d1", "s1", "parent")
        assertEquals(listOf("postback", "", TextFormat.PLAINTEXT, "d1", "s1", "parent"), postback.let {
            listOf(it.body.elementType, it.body.elementText.text, it.body.elementText.textFormat, it.dialogId, it.sessionId, it.parentMessageId)
        })
        assertEquals(listOf("postback", "Yes", "answer=yes"), postback.body.richMediaPayload!!.selectedAction!!.let { listOf(it.type, it.text, it.payload) })
        // An attachment id takes the place of a payload's own ids, or makes a payload of its own.
        assertEquals(listOf("m1"), PostbackMessage("Yes", "p").asSendMessageBody("d", "s", null, "m1").body.richMediaPayload!!.attachmentIds)
        assertEquals(RichMediaPayloadModel(attachmentIds = listOf("m2")), TextMessage("hi").asSendMessageBody("d", "s", null, "m2").body.richMediaPayload)
        // Without an attachment id, a text message has no rich media payload at all.
        assertNull(TextMessage("hi").asSendMessageBody("d", "s", null).body.richMediaPayload)
        // The two numbers go into coordinates as lat and long. No place is given, so location
        // stays null.
        val location = LocationMessage(1.5, -2.5).asSendMessageBody("d", "s", null).body
        assertEquals(listOf("location", 1.5, -2.5, null), listOf(location.elementType, location.richMediaPayload!!.coordinates!!.lat,
            location.richMediaPayload!!.coordinates!!.long, location.richMediaPayload!!.location))
    }

    @Test
    fun aListedMessageBecomesTheSdksMessage() {
        // The size is given as 3000 and the URL as a String. The SDK message exposes them as the
        // Long 3000L and a URI.
        val attachment = AttachmentModel("a1", "photo.png", 3000, "image/png", "https://host/media/m1")
        val listed = MessageModel("m1", "agent-1", BodyElement("image", ElementTextModel("look", TextFormat.MARKDOWN),
            RichMediaPayloadModel(attachmentIds = listOf("a1"))), ParticipantTypeModel.AGENT, attachments = listOf(attachment))
        val message = listed.asMessage("conv")
        // The model has no display name, so the sender's name falls back to the participant type's
        // name, "AGENT".
        assertEquals(listOf("agent-1", ParticipantType.AGENT, "AGENT"), message.senderParticipant.let { listOf(it.participantId, it.participantType, it.displayName) })
        assertEquals(listOf(ElementType.IMAGE, "look", TextType.MARKDOWN, "conv", listOf("a1")),
            listOf(message.type, message.text, message.textFormat, message.conversationId, message.richMediaPayload!!.attachmentIds))
        assertEquals(listOf("a1", "photo.png", 3000L, "image/png", URI("https://host/media/m1")),
            message.attachments.single().let { listOf(it.attachmentId, it.name, it.propertySize, it.contentType, it.url) })
        // Its own conversation id and display name win; an unknown element type reads as text.
        val other = listed.copy(conversationId = "own", displayName = "Alice", body = BodyElement("carousel2", ElementTextModel("x")), attachments = null).asMessage("conv")
        // attachments = null becomes an empty set, not null.
        assertEquals(listOf("own", "Alice", ElementType.TEXT, emptySet<Attachment>()),
            listOf(other.conversationId, other.senderParticipant.displayName, other.type, other.attachments))
    }
}
