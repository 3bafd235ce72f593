/*
 * Converts an Engagement to and from a JSON object with engagementId, conversationId,
 * engagementParameters and dialogs, handing each member to an adapter obtained from the Moshi
 * instance at construction. fromJson records in a bitmask which optional members appeared. It then
 * builds the result directly, or through a reflective constructor that fills in defaults and is
 * cached in constructorRef.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class EngagementJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Engagement>() {
  /**
   * The order of these names fixes the indexes selectName returns below: 0 engagementId, 1
   * conversationId, 2 engagementParameters, 3 dialogs.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("engagementId", "conversationId",
      "engagementParameters", "dialogs")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "engagementId")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "conversationId")

  private val nullableMapOfStringStringAdapter: JsonAdapter<Map<String, String>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      String::class.java), emptySet(), "engagementParameters")

  private val nullableListOfDialogAdapter: JsonAdapter<List<Dialog>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Dialog::class.java), emptySet(),
      "dialogs")

  /**
   * Set on the first reflective build and reused after that; volatile makes a stored constructor
   * visible to other threads, and a race only repeats the same lookup.
   */
  @Volatile
  private var constructorRef: Constructor<Engagement>? = null

  public override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("Engagement").append(')') }

  public override fun fromJson(reader: JsonReader): Engagement {
    var engagementId: String? = null
    var conversationId: String? = null
    var engagementParameters: Map<String, String>? = null
    var dialogs: List<Dialog>? = null
    // Starts with every bit set. Bits 1, 2 and 3 are cleared when conversationId,
    // engagementParameters and dialogs appear, and a bit left set tells the defaults constructor
    // to use that parameter's default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // A JSON null for engagementId throws here; a missing engagementId is caught only after
        // the object ends.
        0 -> engagementId = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("engagementId", "engagementId", reader)
        1 -> {
          conversationId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          engagementParameters = nullableMapOfStringStringAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          dialogs = nullableListOfDialogAdapter.fromJson(reader)
          mask0 = mask0 and 8.inv()
        }
      }
    }
    reader.endObject()
    // 0xfffffff1 is -1 with bits 1 to 3 cleared, so this branch runs only when all three optional
    // members were read, even as null. For example, an object with only conversationId gives mask0
    // 0xfffffffd and goes to the reflective branch.
    if (mask0 == 0xfffffff1.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return Engagement(
          engagementId = engagementId ?: throw Util.missingProperty("engagementId", "engagementId",
              reader),
          conversationId = conversationId,
          engagementParameters = engagementParameters,
          dialogs = dialogs
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<Engagement> = this.constructorRef ?:
          Engagement::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Map::class.java, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The trailing null fills the marker parameter, and mask0 decides which of the three
      // optional arguments are replaced by defaults.
      return localConstructor.newInstance(
          engagementId ?: throw Util.missingProperty("engagementId", "engagementId", reader),
          conversationId,
          engagementParameters,
          dialogs,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: Engagement?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every name is written even when its value is null; whether null members reach the output
    // depends on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("engagementId")
    stringAdapter.toJson(writer, value_.engagementId)
    writer.name("conversationId")
    nullableStringAdapter.toJson(writer, value_.conversationId)
    writer.name("engagementParameters")
    nullableMapOfStringStringAdapter.toJson(writer, value_.engagementParameters)
    writer.name("dialogs")
    nullableListOfDialogAdapter.toJson(writer, value_.dialogs)
    writer.endObject()
  }
}
