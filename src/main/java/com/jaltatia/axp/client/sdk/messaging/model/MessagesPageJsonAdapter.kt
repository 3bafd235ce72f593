/*
 * Converts MessagesPage objects to and from JSON with Moshi, handling three nullable properties.
 * fromJson reads the properties in any order and records in a bitmask which names appeared. It
 * uses the plain constructor when all three appeared, and otherwise a default-argument constructor
 * that it looks up by reflection and caches. toJson writes the three properties in a fixed order.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("FunctionName", "DEPRECATION")
internal class MessagesPageJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MessagesPage>() {
  private val options: JsonReader.Options = JsonReader.Options.of("pagination", "messages", "links")

  private val nullablePaginationAdapter: JsonAdapter<Pagination?> = moshi.adapter(Pagination::class.java,
      emptySet(), "pagination")

  private val nullableListOfMessageAdapter: JsonAdapter<List<Message>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Message::class.java), emptySet(),
      "messages")

  private val nullableLinksAdapter: JsonAdapter<Links?> = moshi.adapter(Links::class.java,
      emptySet(), "links")

  @Volatile
  private var constructorRef: Constructor<MessagesPage>? = null

  /**
   * Capacity 34 is the exact length: 21 characters for GeneratedJsonAdapter( plus 12 for
   * MessagesPage plus the closing parenthesis.
   */
  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("MessagesPage").append(')')
  }

  override fun fromJson(reader: JsonReader): MessagesPage {
    var pagination: Pagination? = null
    var messages: List<Message>? = null
    var links: Links? = null
    // Bits 0, 1 and 2 stand for pagination, messages and links. Each bit is cleared when its name
    // appears, even when the value is null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          pagination = nullablePaginationAdapter.fromJson(reader)
         // field present: clear its default bit
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          messages = nullableListOfMessageAdapter.fromJson(reader)
         // field present: clear its default bit
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          links = nullableLinksAdapter.fromJson(reader)
         // field present: clear its default bit
          mask0 = mask0 and 0xfffffffb.toInt()
        }
      }
    }
    reader.endObject()
    // 0xfffffff8 means all three bits are cleared. For example, {"messages":[]} clears only bit 1,
    // giving 0xfffffffd, so the reflective path runs and pagination and links take their null
    // defaults.
    if (mask0 == 0xfffffff8.toInt()) {
      return MessagesPage(
        pagination = pagination,
        messages = messages,
        links = links
      )
    } else {
      // Looked up once and stored in constructorRef. Its signature is the three properties, the
      // int mask and the marker parameter, which newInstance fills with null.
      val localConstructor: Constructor<MessagesPage> = this.constructorRef ?:
          MessagesPage::class.java.getDeclaredConstructor(Pagination::class.java, List::class.java,
          Links::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      return localConstructor.newInstance(
          pagination,
          messages,
          links,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: MessagesPage?) {
    // A null page is refused; wrap the adapter with nullSafe to write JSON null instead.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("pagination")
    nullablePaginationAdapter.toJson(writer, value_.pagination)
    writer.name("messages")
    nullableListOfMessageAdapter.toJson(writer, value_.messages)
    writer.name("links")
    nullableLinksAdapter.toJson(writer, value_.links)
    writer.endObject()
  }
}
