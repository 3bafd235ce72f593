/*
 * Reads and writes Item as JSON through Moshi, with title and actions required and mediaUrl and
 * description optional. fromJson records in a bitmask which optional keys it saw. When both
 * appeared, it calls the Item constructor directly. Otherwise it calls Item's defaults-aware
 * constructor through reflection and passes the mask, so unseen parameters take their declared
 * defaults.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.net.URI

class ItemJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Item>() {
  private val options: JsonReader.Options = JsonReader.Options.of("title", "actions", "mediaUrl",
      "description")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "title")

  private val listOfActionAdapter: JsonAdapter<List<Action>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Action::class.java), emptySet(),
      "actions")

  private val nullableURIAdapter: JsonAdapter<URI?> = moshi.adapter(URI::class.java, emptySet(),
      "mediaUrl")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "description")

  /**
   * Filled lazily by fromJson on its first reflective call; volatile so that a constructor stored
   * by one thread is visible to others.
   */
  @Volatile
  private var constructorRef: Constructor<Item>? = null

  override fun toString(): String = buildString(26) {
      append("GeneratedJsonAdapter(").append("Item").append(')') }

  override fun fromJson(reader: JsonReader): Item {
    var title: String? = null
    var actions: List<Action>? = null
    var mediaUrl: URI? = null
    var description: String? = null
    // Starts with every bit set, since a set bit tells the defaults constructor to use that
    // parameter's default; bits 2 and 3 belong to mediaUrl and description.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
            reader)
        1 -> actions = listOfActionAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("actions", "actions", reader)
        2 -> {
          mediaUrl = nullableURIAdapter.fromJson(reader)
          // Clears bit 2 even when the value is JSON null, so an explicit null is passed through
          // instead of being defaulted.
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          description = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff3 is -1 with bits 2 and 3 cleared, meaning both optional keys were seen; with only
    // description present, mask0 is 0xfffffff7 and the reflective branch runs with mediaUrl
    // defaulted.
    return if (mask0 == 0xfffffff3.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      Item(
          title = title ?: throw Util.missingProperty("title", "title", reader),
          actions = actions ?: throw Util.missingProperty("actions", "actions", reader),
          mediaUrl = mediaUrl,
          description = description
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST") val localConstructor: Constructor<Item>
          = this.constructorRef ?:
          Item::class.java.getDeclaredConstructor(String::class.java, List::class.java, URI::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // The required fields are still checked here, and the trailing null fills the marker
      // parameter.
      localConstructor.newInstance(
          title ?: throw Util.missingProperty("title", "title", reader),
          actions ?: throw Util.missingProperty("actions", "actions", reader),
          mediaUrl,
          description,
          mask0,
          null
      )
    }
  }

  /**
   * Writes all four keys in declaration order and refuses a null Item.
   */
  override fun toJson(writer: JsonWriter, value_: Item?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("actions")
    listOfActionAdapter.toJson(writer, value_.actions)
    writer.name("mediaUrl")
    nullableURIAdapter.toJson(writer, value_.mediaUrl)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value_.description)
    writer.endObject()
  }
}
