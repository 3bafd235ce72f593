/*
 * Converts UploadMediaResponse to and from JSON through Moshi. fromJson reads the object's names,
 * records in a bit mask which fields appeared, and then picks either the plain constructor or a
 * reflective defaults constructor cached between calls. toJson writes both fields in a fixed
 * order.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION", "UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN",
    "REDUNDANT_PROJECTION", "RedundantVisibilityModifier", "LocalVariableName",
    "RedundantSamConstructor", "MemberVisibilityCanBePrivate", "SENSELESS_COMPARISON",
    "REDUNDANT_NULLABLE", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")
public class UploadMediaResponseJsonAdapter(moshi: Moshi) : JsonAdapter<UploadMediaResponse>() {
  /**
   * The index order here fixes what selectName returns below: 0 for mediaId, 1 for mediaName and
   * -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("mediaId", "mediaName")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "mediaId")

  /**
   * Holds the defaults constructor once it has been looked up. Threads that call at the same
   * moment on first use may each look it up before one of them stores it.
   */
  @Volatile
  private var constructorRef: Constructor<UploadMediaResponse>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("UploadMediaResponse").append(')') }

  override fun fromJson(reader: JsonReader): UploadMediaResponse {
    var mediaId: String? = null
    var mediaName: String? = null
    // Each set bit marks a parameter that still takes its default, so starting at -1 treats every
    // field as absent.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          mediaId = nullableStringAdapter.fromJson(reader)
          // Bit 0 is cleared even when the JSON value is null, so an explicit null is passed on
          // rather than replaced by the default.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          mediaName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
      }
    }
    reader.endObject()
    // Both low bits cleared means both names were seen. If only mediaId was present, the mask
    // stays 0xfffffffe and the else branch runs.
    if (mask0 == 0xfffffffc.toInt()) {
      return UploadMediaResponse(
        mediaId = mediaId,
        mediaName = mediaName
      )
    } else {
      // The trailing Int mask and marker parameters belong to the Kotlin defaults constructor. The
      // mask makes each field that was never seen fall back to null.
      val localConstructor: Constructor<UploadMediaResponse> = this.constructorRef ?:
          UploadMediaResponse::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          mediaId,
          mediaName,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: UploadMediaResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("mediaId")
    nullableStringAdapter.toJson(writer, value_.mediaId)
    writer.name("mediaName")
    nullableStringAdapter.toJson(writer, value_.mediaName)
    writer.endObject()
  }
}
