/*
 * Converts Event to and from JSON, with each field handled by a typed Moshi adapter that is built
 * once in the constructor. fromJson reads names by index into local variables and rejects an
 * explicit null in a required field. It records in a bitmask which optional fields appeared, then
 * builds the Event either through the primary constructor or through the reflective defaults
 * constructor. toJson writes all ten names in one fixed order.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.time.OffsetDateTime

class EventJsonAdapter(moshi: Moshi) : JsonAdapter<Event>() {
  /**
   * The position of each name here is the index that selectName returns, so this order must stay
   * aligned with the when branches 0 to 9 in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("eventId", "eventType",
      "eventDate", "sessionId", "dialogId", "engagementId", "conversationId", "participant",
      "message", "error")

  /**
   * Shared by eventId and sessionId, both non-null strings.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "eventId")

  private val eventTypeAdapter: JsonAdapter<Event.EventType> =
      moshi.adapter(Event.EventType::class.java, emptySet(), "eventType")

  private val offsetDateTimeAdapter: JsonAdapter<OffsetDateTime> =
      moshi.adapter(OffsetDateTime::class.java, emptySet(), "eventDate")

  /**
   * Shared by dialogId, engagementId and conversationId; a JSON null reads back as null without
   * throwing.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "dialogId")

  private val nullableParticipantAdapter: JsonAdapter<Participant?> =
      moshi.adapter(Participant::class.java, emptySet(), "participant")

  private val nullableMessageEventAdapter: JsonAdapter<MessageEvent?> =
      moshi.adapter(MessageEvent::class.java, emptySet(), "message")

  private val nullableErrorEventAdapter: JsonAdapter<ErrorEvent?> =
      moshi.adapter(ErrorEvent::class.java, emptySet(), "error")

  /**
   * Caches the defaults constructor after the first lookup. Volatile makes a lookup done on one
   * thread visible to others, and a race only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<Event>? = null

  override fun toString(): String = buildString(27) {
      append("GeneratedJsonAdapter(").append("Event").append(')')
  }

  override fun fromJson(reader: JsonReader): Event {
    var eventId: String? = null
    var eventType: Event.EventType? = null
    var eventDate: OffsetDateTime? = null
    var sessionId: String? = null
    var dialogId: String? = null
    var engagementId: String? = null
    var conversationId: String? = null
    var participant: Participant? = null
    var message: MessageEvent? = null
    var error: ErrorEvent? = null
    // Starts with every bit set; reading an optional field clears the bit at its constructor
    // parameter index. For example, dialogId is parameter 4 and clears 0x10, and error is
    // parameter 9 and clears 0x200.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null in a required field throws here, while an absent field is reported
        // later as missingProperty.
        0 -> eventId = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("eventId", "eventId", reader)
        1 -> eventType = eventTypeAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("eventType", "eventType", reader)
        2 -> eventDate = offsetDateTimeAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("eventDate", "eventDate", reader)
        3 -> sessionId = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("sessionId", "sessionId", reader)
        // An explicit null still clears the bit, so the null read from JSON is passed on instead
        // of the default.
        4 -> {
          dialogId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          engagementId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          conversationId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x40.inv()
        }
        7 -> {
          participant = nullableParticipantAdapter.fromJson(reader)
          mask0 = mask0 and 0x80.inv()
        }
        8 -> {
          message = nullableMessageEventAdapter.fromJson(reader)
          mask0 = mask0 and 0x100.inv()
        }
        9 -> {
          error = nullableErrorEventAdapter.fromJson(reader)
          mask0 = mask0 and 0x200.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All optional properties were present, so no defaults are needed.
    if (mask0 == 0xfffffc0f.toInt()) {
      return Event(
        eventId = eventId ?: throw Util.missingProperty("eventId", "eventId", reader),
        eventType = eventType ?: throw Util.missingProperty("eventType", "eventType",
            reader),
        eventDate = eventDate ?: throw Util.missingProperty("eventDate", "eventDate",
            reader),
        sessionId = sessionId ?: throw Util.missingProperty("sessionId", "sessionId",
            reader),
        dialogId = dialogId,
        engagementId = engagementId,
        conversationId = conversationId,
        participant = participant,
        message = message,
        error = error
      )
    } else {
      // The synthetic constructor takes the ten properties plus the int mask and a marker; each
      // set bit makes Kotlin use that parameter's default instead of the passed value.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<Event> = this.constructorRef ?:
          Event::class.java.getDeclaredConstructor(String::class.java, Event.EventType::class.java,
          OffsetDateTime::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, Participant::class.java, MessageEvent::class.java,
          ErrorEvent::class.java, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The required properties are still checked first, so a missing one throws before reflection
      // builds anything.
      return localConstructor.newInstance(
        eventId ?: throw Util.missingProperty("eventId", "eventId", reader),
        eventType ?: throw Util.missingProperty("eventType", "eventType", reader),
        eventDate ?: throw Util.missingProperty("eventDate", "eventDate", reader),
        sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
        dialogId,
        engagementId,
        conversationId,
        participant,
        message,
        error,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: Event?) {
    // A null Event is rejected here; nullable values must go through nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every name is written in the same order as the constructor parameters, and each nullable
    // adapter receives the value even when it is null.
    writer.beginObject()
    writer.name("eventId")
    stringAdapter.toJson(writer, value_.eventId)
    writer.name("eventType")
    eventTypeAdapter.toJson(writer, value_.eventType)
    writer.name("eventDate")
    offsetDateTimeAdapter.toJson(writer, value_.eventDate)
    writer.name("sessionId")
    stringAdapter.toJson(writer, value_.sessionId)
    writer.name("dialogId")
    nullableStringAdapter.toJson(writer, value_.dialogId)
    writer.name("engagementId")
    nullableStringAdapter.toJson(writer, value_.engagementId)
    writer.name("conversationId")
    nullableStringAdapter.toJson(writer, value_.conversationId)
    writer.name("participant")
    nullableParticipantAdapter.toJson(writer, value_.participant)
    writer.name("message")
    nullableMessageEventAdapter.toJson(writer, value_.message)
    writer.name("error")
    nullableErrorEventAdapter.toJson(writer, value_.error)
    writer.endObject()
  }
}
