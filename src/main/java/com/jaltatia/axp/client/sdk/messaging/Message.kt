package com.jaltatia.axp.client.sdk.messaging

import com.jaltatia.axp.client.sdk.core.Participant
import java.time.OffsetDateTime

/**
 *  Message interface represents the format based on the message stored in AXP messaging service
 */
public interface Message {
    /**
     * Unique identifier of the message
     */
    public val messageId: String

    /**
     * Participant sending the message
     */
    public val senderParticipant: Participant

    /**
     * Type of the message.
     */
    public val type: ElementType

    /**
     * Text of the message
     */
    public val text: String

    /**
     * The content format.
     */
    public val textFormat: TextType

    /**
     * Information regarding rich media message
     */
    public val richMediaPayload: RichMediaPayload?

    /**
     * ID of the parent message when it is a reply
     */
    public val parentMessageId: String?

    /**
     * Conversation's unique identifier
     */
    public val conversationId: String

    /**
     * Set of attachments associated to the message
     */
    public val attachments: Set<Attachment>

    /**
     * Date of message reception
     */
    public val receivedAt: OffsetDateTime?

    /**
     * Date of message last update.
     */
    public val lastUpdatedAt: OffsetDateTime?
}
