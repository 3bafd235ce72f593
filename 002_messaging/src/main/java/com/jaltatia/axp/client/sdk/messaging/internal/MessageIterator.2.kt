package com.jaltatia.axp.client.sdk.messaging.internal

import com.jaltatia.axp.client.sdk.core.internal.ParticipantImpl
import com.jaltatia.axp.client.sdk.messaging.model.Message

/**
 * Converts a received message into the SDK model. A missing display name falls back to the
 * participant type name, and null attachments become an empty set.
 */
internal fun Message.asMessage(conversationId: String) = MessageImpl(
    messageId = messageId,
    parentId = parentMessageId,
    sender = ParticipantImpl(
        participantId = senderParticipantId,
        participantType = participantType.name.asParticipantType(),
        displayName = displayName ?: participantType.name
    ),
    receivedAt = receivedAt,
    lastUpdatedAt = lastUpdatedAt,
    attachments = attachments?.map { it.asCoreAttachment() }?.toSet().orEmpty(),
    text = body.elementText.text,
    richMediaPayload = body.richMediaPayload?.asCoreModel(),
    textType = body.elementText.textFormat.asTextType(),
    elementType = body.elementType.asElementType(),
    // the message's own conversation id wins over the one passed in
    conversationId = this.conversationId ?: conversationId,
)
