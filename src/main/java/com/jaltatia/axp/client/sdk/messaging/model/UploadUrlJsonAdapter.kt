/*
 * Converts UploadUrl to and from JSON through Moshi, and both fields are mandatory. fromJson skips
 * unknown names and rejects an explicit JSON null for either field at once. It reports a field
 * that was never seen only after the whole object has been read. toJson always writes both fields
 * in a fixed order.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("DEPRECATION", "UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN",
    "REDUNDANT_PROJECTION", "RedundantVisibilityModifier", "LocalVariableName",
    "RedundantSamConstructor", "MemberVisibilityCanBePrivate", "SENSELESS_COMPARISON",
    "REDUNDANT_NULLABLE", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")
public class UploadUrlJsonAdapter(moshi: Moshi) : JsonAdapter<UploadUrl>() {
  /**
   * Positions 0 and 1 match the when branches below, and -1 means the name is not listed.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("attachmentId", "presignedUrl")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "attachmentId")

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("UploadUrl").append(')') }

  override fun fromJson(reader: JsonReader): UploadUrl {
    var attachmentId: String? = null
    var presignedUrl: String? = null
    reader.beginObject()
    // If a name repeats, each later value overwrites the earlier one.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit null fails here at once with unexpectedNull, which is a different error
          // from a missing key.
          attachmentId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("attachmentId",
              "attachmentId", reader)
        }
        1 -> {
          presignedUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("presignedUrl",
              "presignedUrl", reader)
        }
      }
    }
    reader.endObject()
    // A name that never appeared leaves its local null, and missingProperty is thrown; for
    // example, an object with only attachmentId fails on presignedUrl.
    return UploadUrl(
        attachmentId = attachmentId ?: throw Util.missingProperty("attachmentId", "attachmentId",
            reader),
        presignedUrl = presignedUrl ?: throw Util.missingProperty("presignedUrl", "presignedUrl",
            reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: UploadUrl?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("attachmentId")
    stringAdapter.toJson(writer, value_.attachmentId)
    writer.name("presignedUrl")
    stringAdapter.toJson(writer, value_.presignedUrl)
    writer.endObject()
  }
}
