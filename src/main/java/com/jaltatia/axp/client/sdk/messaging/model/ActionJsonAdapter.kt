/*
 * Reads and writes Action as a JSON object, using String and URI adapters fetched once per
 * instance. While reading, a bit mask records which optional keys appeared. If all four appeared,
 * the plain constructor is called. Otherwise a reflective constructor that takes the mask fills in
 * the missing fields with their defaults.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.net.URI

class ActionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Action>() {
    /**
     * selectName returns the key's index in this list, or -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type",
        "text",
        "payload",
        "uri",
        "iconUrl")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "type")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "text")

    /**
     * Shared by uri and iconUrl, and resolved through whatever URI adapter the Moshi holds, such
     * as URIAdapter.
     */
    private val nullableURIAdapter: JsonAdapter<URI?> = moshi.adapter(URI::class.java, emptySet(), "uri")

    @Volatile
    private var constructorRef: Constructor<Action>? = null

    override fun toString(): String = buildString(28) {
        append("GeneratedJsonAdapter(").append("Action").append(')')
    }

    override fun fromJson(reader: JsonReader): Action {
        var type: String? = null
        var text: String? = null
        var payload: String? = null
        var uri: URI? = null
        var iconUrl: URI? = null
        // All bits start set, and bits 1 to 4 are cleared as text, payload, uri and iconUrl are
        // read, even when the value read is JSON null.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit null type fails here, while a missing type fails after the loop with
                // missingProperty.
                0 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                1 -> {
                    text = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    payload = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    uri = nullableURIAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    iconUrl = nullableURIAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
            }
        }
        reader.endObject()
        // 0xffffffe1 is all ones with bits 1 to 4 cleared, so this matches only when all four
        // optional keys were present. For example, {"type":"x","text":"y"} leaves mask0 at
        // 0xfffffffd and takes the else branch.
        if (mask0 == 0xffffffe1.toInt()) {
            return Action(
                type = type ?: throw Util.missingProperty("type", "type", reader),
                text = text,
                payload = payload,
                uri = uri,
                iconUrl = iconUrl
            )
        } else {
            // This constructor takes the five fields, an int mask and a marker, and each set bit
            // makes it use that parameter's default instead of the value passed.
            val localConstructor: Constructor<Action> = this.constructorRef ?:
                    Action::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, URI::class.java, URI::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it
                    }
            return localConstructor.newInstance(
                type ?: throw Util.missingProperty("type", "type", reader),
                text,
                payload,
                uri,
                iconUrl,
                mask0,
                null
            )
        }
    }

    /**
     * Names every property even when its value is null, and a JsonWriter drops null-valued names
     * unless serializeNulls is on.
     */
    override fun toJson(writer: JsonWriter, value_: Action?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("text")
        nullableStringAdapter.toJson(writer, value_.text)
        writer.name("payload")
        nullableStringAdapter.toJson(writer, value_.payload)
        writer.name("uri")
        nullableURIAdapter.toJson(writer, value_.uri)
        writer.name("iconUrl")
        nullableURIAdapter.toJson(writer, value_.iconUrl)
        writer.endObject()
    }
}
