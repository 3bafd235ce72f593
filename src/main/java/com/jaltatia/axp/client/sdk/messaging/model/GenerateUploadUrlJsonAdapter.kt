/*
 * Converts GenerateUploadUrl to and from a JSON object with Moshi, reading keys in any order and
 * writing them in a fixed order. The reader stores each field in a nullable local and builds the
 * object only after the whole JSON object is consumed. A JSON null or a missing key therefore both
 * raise an error, each with its own message.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GenerateUploadUrlJsonAdapter(
  moshi: Moshi
) : JsonAdapter<GenerateUploadUrl>() {
  /**
   * The key order here fixes the indexes that selectName returns in fromJson: 0 is name, 1 is type
   * and 2 is size.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("attachmentName", "attachmentType",
      "attachmentSize")

  /**
   * One adapter serves both attachmentName and attachmentType.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "attachmentName")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "attachmentSize")

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("GenerateUploadUrl").append(')') }

  override fun fromJson(reader: JsonReader): GenerateUploadUrl {
    var attachmentName: String? = null
    var attachmentType: String? = null
    var attachmentSize: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value, and an unlisted key returns -1 and is skipped
      // together with its value.
      when (reader.selectName(options)) {
        0 -> attachmentName = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("attachmentName", "attachmentName", reader)
        1 -> attachmentType = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("attachmentType", "attachmentType", reader)
        2 -> attachmentSize = longAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("attachmentSize", "attachmentSize", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A null still left here means the key never appeared; for example, an object holding only
    // attachmentName and attachmentType fails on attachmentSize.
    return GenerateUploadUrl(
        attachmentName = attachmentName ?: throw Util.missingProperty("attachmentName",
            "attachmentName", reader),
        attachmentType = attachmentType ?: throw Util.missingProperty("attachmentType",
            "attachmentType", reader),
        attachmentSize = attachmentSize ?: throw Util.missingProperty("attachmentSize",
            "attachmentSize", reader)
    )
  }

  /**
   * Null is rejected instead of being written, so callers who want JSON null need the nullSafe
   * wrapper.
   */
  override fun toJson(writer: JsonWriter, value_: GenerateUploadUrl?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("attachmentName")
    stringAdapter.toJson(writer, value_.attachmentName)
    writer.name("attachmentType")
    stringAdapter.toJson(writer, value_.attachmentType)
    writer.name("attachmentSize")
    longAdapter.toJson(writer, value_.attachmentSize)
    writer.endObject()
  }
}
