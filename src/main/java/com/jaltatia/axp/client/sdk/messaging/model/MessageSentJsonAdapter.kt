/*
 * Converts MessageSent objects to and from JSON objects with Moshi, using one delegate adapter per
 * property type that is built once from the Moshi instance. fromJson reads names in any order into
 * local variables and records in a bitmask which of the ten optional properties appeared. It then
 * builds the object through either the plain constructor or a Kotlin default-argument constructor,
 * which it finds by reflection and caches. toJson writes all fourteen properties in one fixed
 * order. The four required properties make reading fail when they are given as an explicit null
 * and also when they are absent.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.time.OffsetDateTime

@Suppress("FunctionName", "DEPRECATION")
internal class MessageSentJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MessageSent>() {
  /**
   * The index in this list is what selectName returns, so its order must match the when branches
   * in fromJson: 0 is messageId and 13 is sessionId.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("messageId",
      "senderParticipantId", "body", "participantType", "dialogId", "engagementId",
      "conversationId", "messageIndex", "parentMessageId", "displayName", "attachments",
      "receivedAt", "lastUpdatedAt", "sessionId")

  /**
   * Shared by both required string properties; a null it returns is rejected in fromJson, not
   * here.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "messageId")

  private val bodyElementAdapter: JsonAdapter<BodyElement> = moshi.adapter(BodyElement::class.java,
      emptySet(), "body")

  private val participantTypeAdapter: JsonAdapter<ParticipantType> =
      moshi.adapter(ParticipantType::class.java, emptySet(), "participantType")

  /**
   * Serves all six optional string properties, although it is keyed to dialogId.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "dialogId")

  /**
   * Uses the boxed Integer type so that a JSON null comes back as null instead of failing as a
   * primitive int.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "messageIndex")

  private val nullableListOfAttachmentAdapter: JsonAdapter<List<Attachment>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Attachment::class.java), emptySet(),
      "attachments")

  private val nullableOffsetDateTimeAdapter: JsonAdapter<OffsetDateTime?> =
      moshi.adapter(OffsetDateTime::class.java, emptySet(), "receivedAt")

  /**
   * Lazily cached default-argument constructor. It is volatile so a value stored by one thread is
   * seen by others; a race only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<MessageSent>? = null

  /**
   * Capacity 33 is the exact length: 21 characters for GeneratedJsonAdapter( plus 11 for
   * MessageSent plus the closing parenthesis.
   */
  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("MessageSent").append(')')
  }

  override fun fromJson(reader: JsonReader): MessageSent {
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
    var sessionId: String? = null
    // Starts with all 32 bits set. Bits 4 to 13 map to the optional constructor parameters, and a
    // set bit means that parameter takes its default. Bits 0 to 3 belong to the required
    // properties and are never cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // A result of -1 means the name is not in options; both the name and its value are
          // skipped, so unknown fields are tolerated.
          reader.skipName()
          reader.skipValue()
        }
        // A required property given as JSON null fails here at once with unexpectedNull, while its
        // absence is only detected after the whole object has been read.
        0 -> messageId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("messageId",
            "messageId", reader)
        1 -> senderParticipantId = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("senderParticipantId", "senderParticipantId", reader)
        2 -> body = bodyElementAdapter.fromJson(reader) ?: throw Util.unexpectedNull("body", "body",
            reader)
        3 -> participantType = participantTypeAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("participantType", "participantType", reader)
        4 -> {
          // An explicit null still counts as present, so the bit is cleared and null overrides the
          // default.
          dialogId = nullableStringAdapter.fromJson(reader)
         // field present: clear its default bit
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          engagementId = nullableStringAdapter.fromJson(reader)
         // field present: clear its default bit
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          conversationId = nullableStringAdapter.fromJson(reader)
         // field present: clear its default bit
          mask0 = mask0 and 0x40.inv()
        }
        7 -> {
          messageIndex = nullableIntAdapter.fromJson(reader)
         // field present: clear its default bit
          mask0 = mask0 and 0x80.inv()
        }
        8 -> {
          parentMessageId = nullableStringAdapter.fromJson(reader)
         // field present: clear its default bit
          mask0 = mask0 and 0x100.inv()
        }
        9 -> {
          displayName = nullableStringAdapter.fromJson(reader)
         // field present: clear its default bit
          mask0 = mask0 and 0x200.inv()
        }
        10 -> {
          attachments = nullableListOfAttachmentAdapter.fromJson(reader)
         // field present: clear its default bit
          mask0 = mask0 and 0x400.inv()
        }
        11 -> {
          receivedAt = nullableOffsetDateTimeAdapter.fromJson(reader)
         // field present: clear its default bit
          mask0 = mask0 and 0x800.inv()
        }
        12 -> {
          lastUpdatedAt = nullableOffsetDateTimeAdapter.fromJson(reader)
         // field present: clear its default bit
          mask0 = mask0 and 0x1000.inv()
        }
        13 -> {
          sessionId = nullableStringAdapter.fromJson(reader)
         // field present: clear its default bit
          mask0 = mask0 and 0x2000.inv()
        }
      }
    }
    reader.endObject()
    // 0xffffc00f is the starting mask with bits 4 to 13 cleared, so this matches only when all ten
    // optional properties appeared. In that case every argument is known and the plain constructor
    // is used.
    if (mask0 == 0xffffc00f.toInt()) {
      return MessageSent(
        messageId = messageId ?: throw Util.missingProperty("messageId", "messageId", reader),
        senderParticipantId = senderParticipantId ?:
            throw Util.missingProperty("senderParticipantId", "senderParticipantId", reader),
        body = body ?: throw Util.missingProperty("body", "body", reader),
        participantType = participantType ?:
            throw Util.missingProperty("participantType", "participantType", reader),
        dialogId = dialogId,
        engagementId = engagementId,
        conversationId = conversationId,
        messageIndex = messageIndex,
        parentMessageId = parentMessageId,
        displayName = displayName,
        attachments = attachments,
        receivedAt = receivedAt,
        lastUpdatedAt = lastUpdatedAt,
        sessionId = sessionId
      )
    } else {
      // For example, a JSON object without sessionId leaves bit 0x2000 set, so mask0 is
      // 0xffffe00f. The synthetic constructor taking the fourteen values, the int mask and the
      // marker is then used, and each set bit selects a default.
      val localConstructor: Constructor<MessageSent> = this.constructorRef ?:
          MessageSent::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          BodyElement::class.java, ParticipantType::class.java, String::class.java, String::class.java,
          String::class.java, Int::class.javaObjectType, String::class.java, String::class.java,
          List::class.java, OffsetDateTime::class.java, OffsetDateTime::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // Required values are checked here, so a missing one throws missingProperty before the
      // constructor runs; the trailing null fills the marker parameter.
      return localConstructor.newInstance(
          messageId ?: throw Util.missingProperty("messageId", "messageId", reader),
          senderParticipantId ?: throw Util.missingProperty("senderParticipantId",
              "senderParticipantId", reader),
          body ?: throw Util.missingProperty("body", "body", reader),
          participantType ?: throw Util.missingProperty("participantType", "participantType",
              reader),
          dialogId,
          engagementId,
          conversationId,
          messageIndex,
          parentMessageId,
          displayName,
          attachments,
          receivedAt,
          lastUpdatedAt,
          sessionId,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: MessageSent?) {
    // A null value is refused rather than written as JSON null; callers that need null output must
    // wrap the adapter with nullSafe.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Properties are written in the same order as options, and each nullable one is handed to its
    // adapter even when it is null.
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
    writer.name("sessionId")
    nullableStringAdapter.toJson(writer, value_.sessionId)
    writer.endObject()
  }
}
