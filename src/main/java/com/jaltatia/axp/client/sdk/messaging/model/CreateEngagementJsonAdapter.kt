/*
 * Converts CreateEngagement to and from a JSON object with the keys sessionId and
 * engagementParameters, handing each value to an adapter taken from the supplied Moshi. Reading
 * fills nullable locals and a bitmask. It then builds the object with the plain constructor, or,
 * when engagementParameters never appeared, with a reflectively found constructor that lets the
 * class apply its own default for that parameter.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CreateEngagementJsonAdapter(moshi: Moshi) : JsonAdapter<CreateEngagement>() {
  private val options: JsonReader.Options = JsonReader.Options.of("sessionId",
      "engagementParameters")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "sessionId")

  private val nullableMapOfStringStringAdapter: JsonAdapter<Map<String, String>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      String::class.java), emptySet(), "engagementParameters")

  @Volatile
  private var constructorRef: Constructor<CreateEngagement>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("CreateEngagement").append(')')
    }

  public override fun fromJson(reader: JsonReader): CreateEngagement {
    var sessionId: String? = null
    var engagementParameters: Map<String, String>? = null
    // Every bit starts set, meaning "use the default". Reading the engagementParameters key clears
    // bit 1, so -1 becomes 0xfffffffd (-3). This happens even when that key's value is an explicit
    // JSON null, in which case null is passed rather than the default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> sessionId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sessionId",
            "sessionId", reader)
        1 -> {
          engagementParameters = nullableMapOfStringStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
      }
    }
    reader.endObject()
    // The mask equals -3 only when engagementParameters was read, so every argument is known and
    // the ordinary constructor is enough.
    if (mask0 == 0xfffffffd.toInt()) {
      return CreateEngagement(
        sessionId = sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
        engagementParameters = engagementParameters
      )
    } else {
      val localConstructor: Constructor<CreateEngagement> = this.constructorRef ?:
          CreateEngagement::class.java.getDeclaredConstructor(String::class.java,
          Map::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
        }
      // The mask goes in as the Int argument and null fills the DefaultConstructorMarker slot.
      // sessionId is still required on this path.
      return localConstructor.newInstance(
        sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
        engagementParameters,
        mask0,
        null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: CreateEngagement?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("sessionId")
    stringAdapter.toJson(writer, value_.sessionId)
    writer.name("engagementParameters")
    nullableMapOfStringStringAdapter.toJson(writer, value_.engagementParameters)
    writer.endObject()
  }
}
