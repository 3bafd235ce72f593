/*
 * Converts Session objects to and from JSON with Moshi. The per-field adapters are obtained once
 * at construction, including a parameterized one for the string-to-string map. fromJson reads keys
 * by index from a fixed options table, skips unknown keys, and records in a bit mask which of the
 * six optional fields appeared; only clientType must be present and non-null. When all six
 * appeared it calls the constructor directly; otherwise it calls Kotlin's default-argument
 * constructor through reflection, so absent fields take their declared defaults.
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

class SessionJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Session>() {
  /**
   * selectName returns these positions, so index 0 is clientType and index 6 is createdAt;
   * reordering them would break both the when branches and the mask bits.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("clientType", "displayName",
      "sessionParameters", "sessionId", "participantId", "notificationParams", "createdAt")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "clientType")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "displayName")

  private val nullableMapOfStringStringAdapter: JsonAdapter<Map<String, String>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      String::class.java), emptySet(), "sessionParameters")

  private val nullableNotificationParamsAdapter: JsonAdapter<NotificationParams?> =
      moshi.adapter(NotificationParams::class.java, emptySet(), "notificationParams")

  private val nullableOffsetDateTimeAdapter: JsonAdapter<OffsetDateTime?> =
      moshi.adapter(OffsetDateTime::class.java, emptySet(), "createdAt")

  /**
   * Cached default-argument constructor, looked up only the first time some optional field is
   * missing.
   */
  @Volatile
  private var constructorRef: Constructor<Session>? = null

  override fun toString(): String = buildString(29) {
    append("GeneratedJsonAdapter(").append("Session").append(')')
  }

  override fun fromJson(reader: JsonReader): Session {
    var clientType: String? = null
    var displayName: String? = null
    var sessionParameters: Map<String, String>? = null
    var sessionId: String? = null
    var participantId: String? = null
    var notificationParams: NotificationParams? = null
    var createdAt: OffsetDateTime? = null
    // Each optional field owns one bit, from displayName at 2 through createdAt at 64, and reading
    // a field clears its bit even when the value is null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys are skipped by name and value, so extra keys do not make parsing fail.
          reader.skipName()
          reader.skipValue()
        }
        // An explicit null clientType throws unexpectedNull here, while a missing one throws
        // missingProperty after the loop.
        0 -> clientType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("clientType", "clientType", reader)
        1 -> {
          displayName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          sessionParameters = nullableMapOfStringStringAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          sessionId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 8.inv()
        }
        4 -> {
          participantId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 16.inv()
        }
        5 -> {
          notificationParams = nullableNotificationParamsAdapter.fromJson(reader)
          mask0 = mask0 and 32.inv()
        }
        6 -> {
          createdAt = nullableOffsetDateTimeAdapter.fromJson(reader)
          mask0 = mask0 and 64.inv()
        }
      }
    }
    reader.endObject()
    // Clearing bits 2 through 64 (sum 126) from -1 gives -127, so this branch runs only when all
    // six optional keys were seen.
    if (mask0 == -127) {
      return Session(
        clientType = clientType ?: throw Util.missingProperty("clientType", "clientType", reader),
        displayName = displayName,
        sessionParameters = sessionParameters,
        sessionId = sessionId,
        participantId = participantId,
        notificationParams = notificationParams,
        createdAt = createdAt
      )
    } else {
      // For example, JSON with only clientType and sessionId gives mask0 = -1 & ~8 = -9, so bits
      // 2, 4, 16, 32 and 64 stay set and those five parameters take their defaults.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<Session> = this.constructorRef ?:
          Session::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Map::class.java, String::class.java, String::class.java, NotificationParams::class.java,
          OffsetDateTime::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          clientType ?: throw Util.missingProperty("clientType", "clientType", reader),
          displayName,
          sessionParameters,
          sessionId,
          participantId,
          notificationParams,
          createdAt,
          mask0,
          null
      )
    }
  }

  /**
   * Every field is named and written even when its value is null; whether a null pair appears in
   * the output depends on the writer's null serialization setting.
   */
  override fun toJson(writer: JsonWriter, value_: Session?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("clientType")
    stringAdapter.toJson(writer, value_.clientType)
    writer.name("displayName")
    nullableStringAdapter.toJson(writer, value_.displayName)
    writer.name("sessionParameters")
    nullableMapOfStringStringAdapter.toJson(writer, value_.sessionParameters)
    writer.name("sessionId")
    nullableStringAdapter.toJson(writer, value_.sessionId)
    writer.name("participantId")
    nullableStringAdapter.toJson(writer, value_.participantId)
    writer.name("notificationParams")
    nullableNotificationParamsAdapter.toJson(writer, value_.notificationParams)
    writer.name("createdAt")
    nullableOffsetDateTimeAdapter.toJson(writer, value_.createdAt)
    writer.endObject()
  }
}
