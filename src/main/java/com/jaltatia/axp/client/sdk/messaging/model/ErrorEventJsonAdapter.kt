/*
 * Converts an ErrorEvent to and from a JSON object with type, title and detail, using one String
 * adapter for both required members and a nullable one for detail. fromJson records in a bitmask
 * whether detail appeared. When it did, ErrorEvent is built directly; otherwise a cached
 * reflective constructor gives detail its default of null.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ErrorEventJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ErrorEvent>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type", "title", "detail")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "detail")

  /**
   * Looked up on the first call where detail is absent and reused afterwards; volatile makes the
   * stored value visible across threads.
   */
  @Volatile
  private var constructorRef: Constructor<ErrorEvent>? = null

  public override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("ErrorEvent").append(')') }

  public override fun fromJson(reader: JsonReader): ErrorEvent {
    var type: String? = null
    var title: String? = null
    var detail: String? = null
    // Only bit 2, for detail, is ever cleared; type and title are checked for presence after
    // endObject instead.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // A JSON null for type or title throws at once, while a member that is missing throws only
        // after the object ends.
        0 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
            "type", reader)
        1 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title",
            "title", reader)
        2 -> {
          detail = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
      }
    }
    reader.endObject()
    // 0xfffffffb is -1 with bit 2 cleared, meaning detail was present, possibly as null. If detail
    // is absent, mask0 stays -1 and the reflective call below lets detail take its default.
    if (mask0 == 0xfffffffb.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ErrorEvent(
          type = type ?: throw Util.missingProperty("type", "type", reader),
          title = title ?: throw Util.missingProperty("title", "title", reader),
          detail = detail
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ErrorEvent> = this.constructorRef ?:
          ErrorEvent::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          type ?: throw Util.missingProperty("type", "type", reader),
          title ?: throw Util.missingProperty("title", "title", reader),
          detail,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: ErrorEvent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("detail")
    nullableStringAdapter.toJson(writer, value_.detail)
    writer.endObject()
  }
}
