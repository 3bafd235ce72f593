/*
 * Concrete Message returned by the messaging SDK: a holder of read-only values, built from model
 * beans by the asMessage mapping and handed out by the message page iterator.
 */
package com.jaltatia.axp.client.sdk.messaging.internal

import com.jaltatia.axp.client.sdk.core.Participant
import com.jaltatia.axp.client.sdk.messaging.Attachment
import com.jaltatia.axp.client.sdk.messaging.ElementType
import com.jaltatia.axp.client.sdk.messaging.Message
import com.jaltatia.axp.client.sdk.messaging.RichMediaPayload
import com.jaltatia.axp.client.sdk.messaging.TextType
import java.time.OffsetDateTime

/**
 * Every property is a read-only override of Message; the nullable ones stay null when the source
 * bean has no value.
 */
internal class MessageImpl(
    override val messageId: String,
    override val conversationId: String,
    override val type: ElementType,
    override val text: String,
    override val textFormat: TextType,
    override val senderParticipant: Participant,
    override val parentMessageId: String?,
    override val attachments: Set<Attachment>,
    override val receivedAt: OffsetDateTime?,
    override val lastUpdatedAt: OffsetDateTime?,
    override val richMediaPayload: RichMediaPayload?
) : Message
