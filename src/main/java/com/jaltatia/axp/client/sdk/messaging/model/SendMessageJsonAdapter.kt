/*
 * Converts SendMessage objects to and from JSON with Moshi, using a per-type adapter for each
 * field. fromJson matches keys against a fixed options table and fills local variables before
 * building the object. dialogId, sessionId and body must be present and non-null, while
 * parentMessageId may be null or absent. A bit mask records whether parentMessageId appeared,
 * which decides between the plain constructor and Kotlin's default-argument constructor; toJson
 * writes the four fields in a fixed order.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SendMessageJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SendMessage>() {
  /**
   * selectName returns indexes 0 to 3 in this key order, and the when branches in fromJson depend
   * on that order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("dialogId",
      "sessionId", "body", "parentMessageId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "dialogId")

  private val bodyElementAdapter: JsonAdapter<BodyElement> =
      moshi.adapter(BodyElement::class.java, emptySet(), "body")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "parentMessageId")

  /**
   * Reflective default-argument constructor, looked up the first time parentMessageId is absent
   * and cached for later calls.
   */
  @Volatile
  private var constructorRef: Constructor<SendMessage>? = null

  override fun toString(): String = buildString(33) {
    append("GeneratedJsonAdapter(").append("SendMessage").append(')')
  }

  override fun fromJson(reader: JsonReader): SendMessage {
    var dialogId: String? = null
    var sessionId: String? = null
    var body: BodyElement? = null
    var parentMessageId: String? = null
    // All bits start set, and a cleared bit marks a parameter that was read, so 8 (bit 3) tracks
    // parentMessageId.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        // A key that is present with a null value fails here with unexpectedNull, while an absent
        // key fails after the loop with missingProperty.
        0 -> dialogId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dialogId",
            "dialogId", reader)
        1 -> sessionId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sessionId",
            "sessionId", reader)
        2 -> body = bodyElementAdapter.fromJson(reader) ?: throw Util.unexpectedNull("body",
            "body", reader)
        3 -> {
          parentMessageId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 8.inv()
        }
      }
    }
    reader.endObject()
    // -1 with bit 8 cleared is -9, which means parentMessageId appeared (possibly as null), so
    // every parameter has a value and the plain constructor is enough.
    if (mask0 == -9) {
      return SendMessage(
        dialogId = dialogId ?: throw Util.missingProperty("dialogId", "dialogId", reader),
        sessionId = sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
        body = body ?: throw Util.missingProperty("body", "body", reader),
        parentMessageId = parentMessageId
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<SendMessage> = this.constructorRef ?:
          SendMessage::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          BodyElement::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The mask still holds bit 8 here, which tells the synthetic constructor to use the declared
      // default for parentMessageId; the trailing null fills the marker parameter.
      return localConstructor.newInstance(
          dialogId ?: throw Util.missingProperty("dialogId", "dialogId", reader),
          sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
          body ?: throw Util.missingProperty("body", "body", reader),
          parentMessageId,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: SendMessage?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("dialogId")
    stringAdapter.toJson(writer, value_.dialogId)
    writer.name("sessionId")
    stringAdapter.toJson(writer, value_.sessionId)
    writer.name("body")
    bodyElementAdapter.toJson(writer, value_.body)
    writer.name("parentMessageId")
    nullableStringAdapter.toJson(writer, value_.parentMessageId)
    writer.endObject()
  }
}
