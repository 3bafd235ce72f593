/*
 * Converts Attachment objects to and from JSON with Moshi, and maps the JSON key "size" to
 * propertySize. fromJson matches each key against a fixed name list, passes each value to an
 * adapter for its type, and records in a bitmask which optional fields appeared. A required field
 * that is null or absent raises an error. If all four optional fields appeared, it calls the
 * constructor directly; otherwise it calls the synthetic defaults constructor, which it finds by
 * reflection and caches. toJson writes all nine keys in a fixed order.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AttachmentJsonAdapter(moshi: Moshi) : JsonAdapter<Attachment>() {
  /**
   * The order of these names sets the index that selectName returns in fromJson, so reordering
   * them would send values to the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("attachmentId",
      "name",
      "size",
      "contentType",
      "url",
      "contentId",
      "captionText",
      "thumbnailUrl",
      "additionalProperties")

  /**
   * A single adapter serves all four non-null string fields: attachmentId, name, contentType and
   * url.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "attachmentId")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "propertySize")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "contentId")

  private val nullableMapOfStringStringAdapter: JsonAdapter<Map<String, String>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
          String::class.java), emptySet(), "additionalProperties")

  /**
   * Caches the reflectively found constructor; concurrent first calls may each look it up, and the
   * last write wins.
   */
  @Volatile
  private var constructorRef: Constructor<Attachment>? = null

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("Attachment").append(')')
    }

  override fun fromJson(reader: JsonReader): Attachment {
    var attachmentId: String? = null
    var name: String? = null
    var propertySize: Long? = null
    var contentType: String? = null
    var url: String? = null
    var contentId: String? = null
    var captionText: String? = null
    var thumbnailUrl: String? = null
    var additionalProperties: Map<String, String>? = null
    // All bits start set, and bits 5 to 8 are cleared when contentId, captionText, thumbnailUrl or
    // additionalProperties appears; for example, seeing only contentId and captionText leaves
    // 0xFFFFFF9F.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the index of a known key in options, or -1 for an unknown one.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // A required field given as JSON null fails at once, reporting both the property name and
        // the JSON key.
        0 -> attachmentId = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("attachmentId", "attachmentId", reader)
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        2 -> propertySize = longAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("propertySize", "size", reader)
        3 -> contentType = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("contentType", "contentType", reader)
        4 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
        // An optional field clears its bit even when its value is null, so an explicit null
        // replaces the default.
        5 -> {
          contentId = nullableStringAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 5).inv()
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          captionText = nullableStringAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 6).inv()
          mask0 = mask0 and 0x40.inv()
        }
        7 -> {
          thumbnailUrl = nullableStringAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 7).inv()
          mask0 = mask0 and 0x80.inv()
        }
        8 -> {
          additionalProperties = nullableMapOfStringStringAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 8).inv()
          mask0 = mask0 and 0x100.inv()
        }
      }
    }
    reader.endObject()
    // 0xFFFFFE1F is all ones with bits 5 to 8 cleared, meaning every optional field was present.
    // Missing required fields are only detected here, after the whole object has been read.
    if (mask0 == 0xFFFFFE1F.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return Attachment(
          attachmentId = attachmentId ?: throw Util.missingProperty("attachmentId",
              "attachmentId", reader),
          name = name ?: throw Util.missingProperty("name", "name", reader),
          propertySize = propertySize ?: throw Util.missingProperty("propertySize", "size",
              reader),
          contentType = contentType ?: throw Util.missingProperty("contentType", "contentType",
              reader),
          url = url ?: throw Util.missingProperty("url", "url", reader),
          contentId = contentId,
          captionText = captionText,
          thumbnailUrl = thumbnailUrl,
          additionalProperties = additionalProperties
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<Attachment> = this.constructorRef ?:
          Attachment::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Long::class.javaPrimitiveType, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, Map::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          // Stores the constructor so later calls skip the reflective lookup.
          this.constructorRef = it
        }
      // The trailing mask tells the synthetic constructor to substitute defaults for the
      // parameters whose bits are still set, and null fills the marker parameter.
      return localConstructor.newInstance(
          attachmentId ?: throw Util.missingProperty("attachmentId", "attachmentId", reader),
          name ?: throw Util.missingProperty("name", "name", reader),
          propertySize ?: throw Util.missingProperty("propertySize", "size", reader),
          contentType ?: throw Util.missingProperty("contentType", "contentType", reader),
          url ?: throw Util.missingProperty("url", "url", reader),
          contentId,
          captionText,
          thumbnailUrl,
          additionalProperties,
          mask0,
          null
      )
    }
  }

  /**
   * Rejects a null value; wrapping the adapter with nullSafe handles nulls before this method is
   * called.
   */
  override fun toJson(writer: JsonWriter, value_: Attachment?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Writes the keys in the same order as options, with propertySize written under "size".
    writer.beginObject()
    writer.name("attachmentId")
    stringAdapter.toJson(writer, value_.attachmentId)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("size")
    longAdapter.toJson(writer, value_.propertySize)
    writer.name("contentType")
    stringAdapter.toJson(writer, value_.contentType)
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    // Optional fields are written even when null, and whether the null appears depends on the
    // writer's serializeNulls setting.
    writer.name("contentId")
    nullableStringAdapter.toJson(writer, value_.contentId)
    writer.name("captionText")
    nullableStringAdapter.toJson(writer, value_.captionText)
    writer.name("thumbnailUrl")
    nullableStringAdapter.toJson(writer, value_.thumbnailUrl)
    writer.name("additionalProperties")
    nullableMapOfStringStringAdapter.toJson(writer, value_.additionalProperties)
    writer.endObject()
  }
}
