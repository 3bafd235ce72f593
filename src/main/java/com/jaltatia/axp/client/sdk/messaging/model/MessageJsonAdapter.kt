/*
 * Converts a Message to and from a JSON object with Moshi, reading thirteen keys, four of them
 * required and nine with constructor defaults. fromJson collects values into locals while a bit
 * mask records which defaulted keys appeared. If all nine appeared it calls the constructor
 * directly; otherwise it calls the defaults constructor reflectively, looking it up once and
 * caching it in constructorRef. toJson writes every property back in constructor order. Several
 * adapters serve more than one property of the same type.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.time.OffsetDateTime

@Suppress("unused", "RedundantNullableReturnType")
public class MessageJsonAdapter(moshi: Moshi) : JsonAdapter<Message>() {
    /**
     * selectName returns indexes 0 to 12 in this order, and the when branches in fromJson are
     * keyed to them, so a name added or moved here must be matched there.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("messageId", "senderParticipantId",
        "body", "participantType", "dialogId", "engagementId", "conversationId", "messageIndex",
        "parentMessageId", "displayName", "attachments", "receivedAt", "lastUpdatedAt")

    /**
     * Serves both messageId and senderParticipantId; likewise nullableStringAdapter serves all
     * five nullable string keys and nullableOffsetDateTimeAdapter both timestamps.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "messageId")

    private val bodyElementAdapter: JsonAdapter<BodyElement> =
        moshi.adapter(BodyElement::class.java, emptySet(), "body")

    private val participantTypeAdapter: JsonAdapter<ParticipantType> =
        moshi.adapter(ParticipantType::class.java, emptySet(), "participantType")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "dialogId")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "messageIndex")

    private val nullableListOfAttachmentAdapter: JsonAdapter<List<Attachment>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Attachment::class.java), emptySet(),
        "attachments")

    private val nullableOffsetDateTimeAdapter: JsonAdapter<OffsetDateTime?> =
        moshi.adapter(OffsetDateTime::class.java, emptySet(), "receivedAt")

    /**
     * Null until the first read that lacks a defaulted key; volatile so a handle stored by one
     * thread is seen by others.
     */
    @Volatile
    private var constructorRef: Constructor<Message>? = null

    /**
     * Capacity 29 is the exact length: 21 characters of prefix, 7 of type name and one closing
     * parenthesis.
     */
    override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter(").append("Message").append(')')
    }

    override fun fromJson(reader: JsonReader): Message {
        var messageId: String? = null
        var senderParticipantId: String? = null
        var body: BodyElement? = null
        var participantType: ParticipantType? = null
        var dialogId: String? = null
        var engagementId: String? = null
        var conversationId: String? = null
        var messageIndex: Int? = null
        var parentMessageId: String? = null
        var displayName: String? = null
        var attachments: List<Attachment>? = null
        var receivedAt: OffsetDateTime? = null
        var lastUpdatedAt: OffsetDateTime? = null
        // Bit i matches constructor parameter i and a set bit means use the default. Bits 0 to 3
        // belong to the four required properties and are never cleared; bits 4 to 12 belong to
        // dialogId through lastUpdatedAt and are cleared when their key appears, even with a JSON
        // null.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys are skipped, and a repeated known key overwrites the earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null for a required key fails here as unexpected null; an absent required
                // key fails only after the loop, as a missing property.
                0 -> messageId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("messageId",
                        "messageId", reader)
                1 -> senderParticipantId = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("senderParticipantId", "senderParticipantId", reader)
                2 -> body = bodyElementAdapter.fromJson(reader) ?: throw Util.unexpectedNull("body", "body",
                        reader)
                3 -> participantType = participantTypeAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("participantType", "participantType", reader)
                // Clearing bit 4 turns the starting -1 into 0xffffffef, recording that dialogId
                // was present, possibly as null.
                4 -> {
                    dialogId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    engagementId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    conversationId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    messageIndex = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    parentMessageId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    displayName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> {
                    attachments = nullableListOfAttachmentAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                11 -> {
                    receivedAt = nullableOffsetDateTimeAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
                12 -> {
                    lastUpdatedAt = nullableOffsetDateTimeAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffefff.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffffe00f keeps bits 0 to 3 and 13 upward but clears bits 4 to 12, which happens only
        // when all nine defaulted keys were read. With just the four required keys plus dialogId,
        // mask0 is 0xffffffef, so the else branch runs and eight properties take the class
        // defaults.
        if (mask0 == 0xffffe00f.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return Message(
                messageId = messageId ?: throw Util.missingProperty("messageId", "messageId", reader),
                senderParticipantId = senderParticipantId ?: throw
                        Util.missingProperty("senderParticipantId", "senderParticipantId", reader),
                body = body ?: throw Util.missingProperty("body", "body", reader),
                participantType = participantType ?: throw
                        Util.missingProperty("participantType", "participantType", reader),
                dialogId = dialogId,
                engagementId = engagementId,
                conversationId = conversationId,
                messageIndex = messageIndex,
                parentMessageId = parentMessageId,
                displayName = displayName,
                attachments = attachments,
                receivedAt = receivedAt,
                lastUpdatedAt = lastUpdatedAt
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<Message> =
                this.constructorRef ?: Message::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, BodyElement::class.java, ParticipantType::class.java, String::class.java,
                String::class.java, String::class.java, Int::class.javaObjectType, String::class.java,
                String::class.java, List::class.java, OffsetDateTime::class.java, OffsetDateTime::class.java,
                Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Argument order must match the parameter types in the lookup above: the thirteen
            // properties, then mask0 telling the constructor which of them to ignore, then null
            // for the marker slot. The required values are null-checked here as in the direct
            // path.
            return localConstructor.newInstance(
                messageId ?: throw Util.missingProperty("messageId", "messageId", reader),
                        senderParticipantId ?: throw Util.missingProperty("senderParticipantId",
                        "senderParticipantId", reader), body ?: throw Util.missingProperty("body", "body",
                        reader), participantType ?: throw Util.missingProperty("participantType",
                        "participantType", reader), dialogId, engagementId, conversationId, messageIndex,
                        parentMessageId, displayName, attachments, receivedAt, lastUpdatedAt, mask0, null)
        }
    }

    /**
     * A null message is refused; callers that need to write null wrap this adapter with nullSafe.
     */
    override fun toJson(writer: JsonWriter, value_: Message?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All thirteen names are written in constructor order, including nullable properties whose
        // value is null, which are passed to their adapters as null.
        writer.beginObject()
        writer.name("messageId")
        stringAdapter.toJson(writer, value_.messageId)
        writer.name("senderParticipantId")
        stringAdapter.toJson(writer, value_.senderParticipantId)
        writer.name("body")
        bodyElementAdapter.toJson(writer, value_.body)
        writer.name("participantType")
        participantTypeAdapter.toJson(writer, value_.participantType)
        writer.name("dialogId")
        nullableStringAdapter.toJson(writer, value_.dialogId)
        writer.name("engagementId")
        nullableStringAdapter.toJson(writer, value_.engagementId)
        writer.name("conversationId")
        nullableStringAdapter.toJson(writer, value_.conversationId)
        writer.name("messageIndex")
        nullableIntAdapter.toJson(writer, value_.messageIndex)
        writer.name("parentMessageId")
        nullableStringAdapter.toJson(writer, value_.parentMessageId)
        writer.name("displayName")
        nullableStringAdapter.toJson(writer, value_.displayName)
        writer.name("attachments")
        nullableListOfAttachmentAdapter.toJson(writer, value_.attachments)
        writer.name("receivedAt")
        nullableOffsetDateTimeAdapter.toJson(writer, value_.receivedAt)
        writer.name("lastUpdatedAt")
        nullableOffsetDateTimeAdapter.toJson(writer, value_.lastUpdatedAt)
        writer.endObject()
    }
}
