/*
 * Converts a MessageEvent to and from a JSON object with Moshi, handing each property to an
 * adapter for its type that is built once in the constructor. Reading matches keys by index
 * against options and collects values into locals. A bit mask records which of the five defaulted
 * properties appeared, and it chooses between a direct constructor call and a reflective call to
 * the defaults constructor, whose handle is cached. Writing emits all seven properties in
 * constructor order.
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
public class MessageEventJsonAdapter(moshi: Moshi) : JsonAdapter<MessageEvent>() {
    /**
     * selectName returns positions in this list, so the when branches in fromJson depend on this
     * order; inserting or reordering a name shifts every later branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("messageId", "body", "attachments",
        "messageIndex", "parentMessageId", "receivedAt", "lastUpdatedAt")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "messageId")

    private val bodyElementAdapter: JsonAdapter<BodyElement> =
        moshi.adapter(BodyElement::class.java, emptySet(), "body")

    private val nullableListOfAttachmentAdapter: JsonAdapter<List<Attachment>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Attachment::class.java), emptySet(),
        "attachments")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "messageIndex")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "parentMessageId")

    private val nullableOffsetDateTimeAdapter: JsonAdapter<OffsetDateTime?> =
        moshi.adapter(OffsetDateTime::class.java, emptySet(), "receivedAt")

    /**
     * Looked up on the first read that lacks a defaulted key and reused afterwards; volatile so a
     * handle stored by one thread is visible to others.
     */
    @Volatile
    private var constructorRef: Constructor<MessageEvent>? = null

    /**
     * Capacity 34 is the exact length: 21 characters of prefix, 12 of type name and one closing
     * parenthesis.
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("MessageEvent").append(')')
    }

    override fun fromJson(reader: JsonReader): MessageEvent {
        var messageId: String? = null
        var body: BodyElement? = null
        var attachments: List<Attachment>? = null
        var messageIndex: Int? = null
        var parentMessageId: String? = null
        var receivedAt: OffsetDateTime? = null
        var lastUpdatedAt: OffsetDateTime? = null
        // Bit i stands for constructor parameter i and starts set, meaning use the default. A
        // defaulted property clears its bit whenever its key appears, even with a JSON null, so an
        // explicit null is passed as null rather than replaced. Bits 0 and 1 (messageId, body) are
        // never cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key is read again and overwrites the earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // A present key with a null value fails here as unexpected null, while an absent
                // key fails after the loop as a missing property.
                0 -> messageId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("messageId",
                        "messageId", reader)
                1 -> body = bodyElementAdapter.fromJson(reader) ?: throw Util.unexpectedNull("body", "body",
                        reader)
                2 -> {
                    attachments = nullableListOfAttachmentAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    messageIndex = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    parentMessageId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    receivedAt = nullableOffsetDateTimeAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    lastUpdatedAt = nullableOffsetDateTimeAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffffff83 has bits 2 to 6 cleared, so all five defaulted keys were seen. If attachments
        // is absent, bit 2 stays set, mask0 is 0xffffff87, and the else branch lets the class
        // supply its own attachments default.
        if (mask0 == 0xffffff83.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return MessageEvent(
                messageId = messageId ?: throw Util.missingProperty("messageId", "messageId", reader),
                body = body ?: throw Util.missingProperty("body", "body", reader),
                attachments = attachments,
                messageIndex = messageIndex,
                parentMessageId = parentMessageId,
                receivedAt = receivedAt,
                lastUpdatedAt = lastUpdatedAt
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<MessageEvent> =
                this.constructorRef ?: MessageEvent::class.java.getDeclaredConstructor(String::class.java,
                BodyElement::class.java, List::class.java, Int::class.javaObjectType, String::class.java,
                OffsetDateTime::class.java, OffsetDateTime::class.java, Int::class.java,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Arguments follow the parameter types passed to getDeclaredConstructor above; the
            // mask marks which of them to replace with defaults, and the trailing null fills the
            // marker slot.
            return localConstructor.newInstance(
                messageId ?: throw Util.missingProperty("messageId", "messageId", reader),
                        body ?: throw Util.missingProperty("body", "body", reader), attachments, messageIndex,
                        parentMessageId, receivedAt, lastUpdatedAt, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: MessageEvent?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Nullable properties are passed to their adapters even when null, so what a null becomes
        // in the output is left to those adapters and the writer.
        writer.beginObject()
        writer.name("messageId")
        stringAdapter.toJson(writer, value_.messageId)
        writer.name("body")
        bodyElementAdapter.toJson(writer, value_.body)
        writer.name("attachments")
        nullableListOfAttachmentAdapter.toJson(writer, value_.attachments)
        writer.name("messageIndex")
        nullableIntAdapter.toJson(writer, value_.messageIndex)
        writer.name("parentMessageId")
        nullableStringAdapter.toJson(writer, value_.parentMessageId)
        writer.name("receivedAt")
        nullableOffsetDateTimeAdapter.toJson(writer, value_.receivedAt)
        writer.name("lastUpdatedAt")
        nullableOffsetDateTimeAdapter.toJson(writer, value_.lastUpdatedAt)
        writer.endObject()
    }
}
