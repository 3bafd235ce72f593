/*
 * Converts between the messaging wire-model types and the SDK's public core types, in both
 * directions, and adds a few validation and lookup helpers. Incoming messages go through
 * asCoreMessage or asMessage, which build a MessageImpl and hand nested parts (attachments, rich
 * media, text format, element type) to the smaller converters further down. Outgoing content goes
 * from MessageBody through asSendMessageBody and RichMediaPayload.asModel. Most enum conversions
 * match by name and return a default instead of throwing. No mutable state is shared between the
 * functions.
 */
package com.jaltatia.axp.client.sdk.messaging.internal

import com.jaltatia.axp.client.sdk.core.DialogStatus
import com.jaltatia.axp.client.sdk.core.Participant
import com.jaltatia.axp.client.sdk.core.ParticipantType
import com.jaltatia.axp.client.sdk.core.internal.ParticipantImpl
import com.jaltatia.axp.client.sdk.messaging.Attachment
import com.jaltatia.axp.client.sdk.messaging.ElementType
import com.jaltatia.axp.client.sdk.messaging.LocationCoordinates
import com.jaltatia.axp.client.sdk.messaging.LocationDetails
import com.jaltatia.axp.client.sdk.messaging.Message
import com.jaltatia.axp.client.sdk.messaging.MessageBody
import com.jaltatia.axp.client.sdk.messaging.NotificationType
import com.jaltatia.axp.client.sdk.messaging.RichMediaPayload
import com.jaltatia.axp.client.sdk.messaging.TextType
import com.jaltatia.axp.client.sdk.messaging.model.BodyElement
import com.jaltatia.axp.client.sdk.messaging.model.Coordinates
import com.jaltatia.axp.client.sdk.messaging.model.ElementText
import com.jaltatia.axp.client.sdk.messaging.model.Event
import com.jaltatia.axp.client.sdk.messaging.model.Location
import com.jaltatia.axp.client.sdk.messaging.model.MessageEvent
import com.jaltatia.axp.client.sdk.messaging.model.MessageSent
import com.jaltatia.axp.client.sdk.messaging.model.SendMessage
import com.jaltatia.axp.client.sdk.messaging.model.TextFormat
import java.io.File
import java.net.URI

/**
 * Entries are lowercase and have no leading dot, so an exact-match lookup needs the extension in
 * that same form.
 */
internal val supportedFileExtensions = setOf(
    "aac", "3g2", "3gp", "7z", "amr", "avi", "bmp", "csv", "doc", "docx", "eml", "gif",
    "heic", "ics", "jfif", "jpeg", "jpg", "key", "log", "m4a", "m4v", "mov", "mp3", "mp4",
    "mp4a", "mpeg", "mpg", "mpga", "neon", "numbers", "odt", "oga", "ogg", "ogv", "pages",
    "pdf", "png", "pps", "ppsx", "ppt", "pptx", "qt", "svg", "tif", "tiff", "txt",
    "vcf", "wav", "webm", "webp", "wmv", "xls", "xlsx", "xml", "yml", "yaml",
)

/**
 * Any event type other than these three maps to UNKNOWN instead of failing; a disconnect is
 * reported as a removal.
 */
internal fun Event.EventType.asNotificationType(): NotificationType =
    when (this) {
        Event.EventType.MESSAGE -> NotificationType.MESSAGE_ARRIVED
        Event.EventType.PARTICIPANT_ADDED -> NotificationType.PARTICIPANT_ADDED
        Event.EventType.PARTICIPANT_DISCONNECTED -> NotificationType.PARTICIPANT_REMOVED
        else -> NotificationType.UNKNOWN
    }

/**
 * Sender and conversation id come from the caller, not from the event. Null attachments become an
 * empty set, and toSet drops any attachments that compare equal.
 */
internal fun MessageEvent.asCoreMessage(participant: Participant, conversationId: String): Message {
    return MessageImpl(
        messageId = this.messageId,
        conversationId = conversationId,
        type = this.body.elementType.asElementType(),
        text = this.body.elementText.text,
        senderParticipant = participant,
        textFormat = this.body.elementText.textFormat.asTextType(),
        attachments = this.attachments?.map { it.asCoreAttachment() }?.toSet() ?: emptySet(),
        lastUpdatedAt = this.lastUpdatedAt,
        parentMessageId = this.parentMessageId,
        receivedAt = this.receivedAt,
        richMediaPayload = this.body.richMediaPayload?.asCoreModel(),
    )
}

/**
 * The payload's own conversation id wins and the argument is only a fallback. The sender is built
 * from the payload, and a missing display name falls back to the participant type's enum name,
 * e.g. "AGENT".
 */
internal fun MessageSent.asMessage(conversationId: String): Message {
    return MessageImpl(
        messageId = this.messageId,
        conversationId = this.conversationId ?: conversationId,
        type = this.body.elementType.asElementType(),
        text = this.body.elementText.text,
        senderParticipant = ParticipantImpl(
            participantId = this.senderParticipantId,
            participantType = this.participantType.name.asParticipantType(),
            displayName = this.displayName ?: this.participantType.name
        ),
        textFormat = this.body.elementText.textFormat.asTextType(),
        attachments = this.attachments?.map { it.asCoreAttachment() }?.toSet() ?: emptySet(),
        lastUpdatedAt = this.lastUpdatedAt,
        parentMessageId = this.parentMessageId,
        receivedAt = this.receivedAt,
        richMediaPayload = this.body.richMediaPayload?.asCoreModel(),
    )
}

/**
 * Converts this [MessageBody] into a [SendMessage] request body.
 */
internal fun MessageBody.asSendMessageBody(
    dialogId: String,
    sessionId: String,
    parentMessageId: String?,
    attachmentId: String? = null
): SendMessage {
    // attachmentId takes precedence over the payload's ids. A body payload with ids [a, b] plus
    // attachmentId "c" sends [c], and with a null attachmentId it keeps [a, b]. With no body
    // payload, a payload holding only "c" is created; with neither, richMediaPayload is null.
    val richMediaPayloadModel = this.richMediaPayload?.asModel(attachmentId?.let { listOf(it) })
        ?: attachmentId?.let { com.jaltatia.axp.client.sdk.messaging.model.RichMediaPayload(attachmentIds = listOf(it)) }

    // The element type is sent as its lowercased enum name, so TEXT becomes "text".
    val body = BodyElement(
        elementType = this.elementType.name.lowercase(),
        elementText = ElementText(
            text = this.elementText.text,
            textFormat = this.elementText.textFormat.asTextFormat()
        ),
        richMediaPayload = richMediaPayloadModel
    )

    return SendMessage(
        dialogId = dialogId,
        sessionId = sessionId,
        body = body,
        parentMessageId = parentMessageId
    )
}

/**
 * Matches by enum name, ignoring case. A null receiver yields a null name that equals no entry, so
 * it returns default, as does an unknown name.
 */
internal fun TextFormat?.asTextType(default: TextType = TextType.PLAINTEXT) =
    TextType.entries.firstOrNull { it.name.lowercase() == this?.name?.lowercase() } ?: default

/**
 * Mirror of asTextType; a null or unmatched TextType gives PLAINTEXT unless another default is
 * passed.
 */
internal fun TextType?.asTextFormat(default: TextFormat = TextFormat.PLAINTEXT) =
    TextFormat.entries.firstOrNull { it.name.lowercase() == this?.name?.lowercase() } ?: default

/**
 * Unlike the other name lookups, this comparison is case-sensitive. "agent" does not match AGENT
 * and becomes CUSTOMER.
 */
internal fun String.asParticipantType(default: ParticipantType = ParticipantType.CUSTOMER): ParticipantType =
    ParticipantType.entries.firstOrNull { it.name == this } ?: default

/**
 * An element type string that matches no entry becomes TEXT instead of causing an error.
 */
internal fun String.asElementType(default: ElementType = ElementType.TEXT): ElementType =
    ElementType.entries.firstOrNull { it.name.lowercase() == this.lowercase() } ?: default

/**
 * Both checks throw IllegalArgumentException. Whitespace-only text counts as blank. The limit
 * counts UTF-16 chars, so a character outside the basic plane uses two of the 4096.
 */
internal fun String.validateMessageText() {
    require(this.isNotBlank()) {
        "Message should not be empty string"
    }
    require(this.length <= 4096) {
        "Message length should not be more than 4096 characters"
    }
}

/**
 * The type comes from the content type reported by a URLConnection opened on the file's file: URL;
 * the stream that reading it opens is closed.
 */
internal fun getMimeType(file: File): String =
    file.toURI().toURL().openConnection().let { connection -> connection.contentType.also { connection.getInputStream().close() } }

/**
 * The when has no else branch. A new constant in the model enum makes it non-exhaustive, so the
 * build fails until a mapping is added.
 */
internal val com.jaltatia.axp.client.sdk.messaging.model.DialogStatus.asDialogStatus: DialogStatus
    inline get() = when (this) {
        com.jaltatia.axp.client.sdk.messaging.model.DialogStatus.ACTIVE -> DialogStatus.ACTIVE
        com.jaltatia.axp.client.sdk.messaging.model.DialogStatus.PENDING -> DialogStatus.PENDING
        com.jaltatia.axp.client.sdk.messaging.model.DialogStatus.TERMINATED -> DialogStatus.TERMINATED
        com.jaltatia.axp.client.sdk.messaging.model.DialogStatus.TERMINATING -> DialogStatus.TERMINATING
    }

/**
 * Maps by constant, one to one, unlike String.asParticipantType, which maps by name and falls back
 * to CUSTOMER.
 */
internal val com.jaltatia.axp.client.sdk.messaging.model.ParticipantType.asParticipantType: ParticipantType
    inline get() = when (this) {
        com.jaltatia.axp.client.sdk.messaging.model.ParticipantType.CUSTOMER -> ParticipantType.CUSTOMER
        com.jaltatia.axp.client.sdk.messaging.model.ParticipantType.AGENT -> ParticipantType.AGENT
        com.jaltatia.axp.client.sdk.messaging.model.ParticipantType.SUPERVISOR -> ParticipantType.SUPERVISOR
        com.jaltatia.axp.client.sdk.messaging.model.ParticipantType.BOT -> ParticipantType.BOT
        com.jaltatia.axp.client.sdk.messaging.model.ParticipantType.SYSTEM -> ParticipantType.SYSTEM
    }

/**
 * Each !! throws NullPointerException if the event lacks a conversation, dialog, engagement or
 * participant. Only events that carry all four can be converted.
 */
internal fun Event.asParticipantEventPayload(): ParticipantEventPayload {
    return ParticipantEventPayload(
        eventId = eventId,
        eventType = eventType.value,
        eventDate = eventDate,
        sessionId = sessionId,
        conversationId = conversationId!!,
        dialogId = dialogId!!,
        engagementId = engagementId!!,
        participant = participant!!.asCoreParticipant()
    )
}

/**
 * URI(url) throws URISyntaxException on a malformed url. A null thumbnail stays null instead of
 * being parsed.
 */
internal fun com.jaltatia.axp.client.sdk.messaging.model.Attachment.asCoreAttachment(): Attachment {
    return AttachmentImpl(
        attachmentId = this.attachmentId,
        name = this.name,
        propertySize = this.propertySize,
        contentType = this.contentType,
        url = URI(this.url),
        contentId = this.contentId,
        thumbnailUrl = this.thumbnailUrl?.let { URI(it) },
        captionText = this.captionText,
        additionalProperties = this.additionalProperties,
    )
}

/**
 * As in asMessage, a missing display name falls back to the type's enum name, and the type goes
 * through the by-name lookup.
 */
internal fun com.jaltatia.axp.client.sdk.messaging.model.Participant.asCoreParticipant(): Participant {
    return ParticipantImpl(
        participantId = this.participantId,
        participantType = this.participantType.name.asParticipantType(),
        displayName = this.displayName ?: this.participantType.name
    )
}

// Given attachment ids take the place of the payload's own ones.
internal fun RichMediaPayload.asModel(attachmentIds: List<String>?): com.jaltatia.axp.client.sdk.messaging.model.RichMediaPayload {
    // Only attachmentIds can be overridden; a null argument keeps the payload's own ids. Every
    // other field is converted as is, and null parts stay null.
    return com.jaltatia.axp.client.sdk.messaging.model.RichMediaPayload(
        actions = this.actions?.map { it.asModelAction() },
        attachmentIds = attachmentIds ?: this.attachmentIds,
        selectedAction = this.selectedAction?.asModelAction(),
        items = this.items?.map { it.asModelItem() },
        coordinates = this.coordinates?.let { Coordinates(it.lat, it.long) },
        location = this.location?.let { Location(it.address, it.name) },
    )
}

/**
 * Copies all five fields one to one. asCoreAction is the reverse mapping and builds an ActionImpl.
 */
internal fun com.jaltatia.axp.client.sdk.messaging.Action.asModelAction(): com.jaltatia.axp.client.sdk.messaging.model.Action {
    return com.jaltatia.axp.client.sdk.messaging.model.Action(
        type = this.type,
        text = this.text,
        payload = this.payload,
        iconUrl = this.iconUrl,
        uri = this.uri
    )
}

/**
 * An item's actions list is not nullable, so each action is mapped without a null check.
 */
internal fun com.jaltatia.axp.client.sdk.messaging.Item.asModelItem(): com.jaltatia.axp.client.sdk.messaging.model.Item {
    return com.jaltatia.axp.client.sdk.messaging.model.Item(
        title = this.title,
        description = this.description,
        mediaUrl = this.mediaUrl,
        actions = this.actions.map { it.asModelAction() }
    )
}

internal fun com.jaltatia.axp.client.sdk.messaging.model.Action.asCoreAction(): com.jaltatia.axp.client.sdk.messaging.Action {
    return ActionImpl(
        type = this.type,
        text = this.text,
        payload = this.payload,
        iconUrl = this.iconUrl,
        uri = this.uri
    )
}

/**
 * Latitude and longitude are passed by position, so their order must match
 * LocationCoordinatesImpl's constructor.
 */
internal fun com.jaltatia.axp.client.sdk.messaging.model.Coordinates.asCoreModel(): LocationCoordinates {
    return LocationCoordinatesImpl(this.lat, this.long)
}

internal fun com.jaltatia.axp.client.sdk.messaging.model.Item.asCoreModel(): com.jaltatia.axp.client.sdk.messaging.Item {
    return ItemImpl(
        title = this.title,
        description = this.description,
        mediaUrl = this.mediaUrl,
        actions = this.actions.map { it.asCoreAction() }.toList()
    )
}

internal fun com.jaltatia.axp.client.sdk.messaging.model.Location.asCoreModel(): LocationDetails {
    return LocationDetailsImpl(
        address = this.address,
        name = this.name
    )
}

/**
 * attachmentIds pass through unchanged. Null actions, location, coordinates or items stay null
 * instead of becoming empty.
 */
internal fun com.jaltatia.axp.client.sdk.messaging.model.RichMediaPayload.asCoreModel(): RichMediaPayload {
    return RichMediaPayloadImpl(
        null,
        actions = this.actions?.map { it.asCoreAction() },
        selectedAction = this.selectedAction?.asCoreAction(),
        location = this.location?.asCoreModel(),
        attachmentIds = this.attachmentIds,
        coordinates = this.coordinates?.asCoreModel(),
        items = this.items?.map { it.asCoreModel() }?.toList()
    )
}
