/*
 * Converts ElementText to and from JSON with Moshi. fromJson collects text and textFormat and
 * skips unknown keys. It uses the plain constructor when textFormat was present and the reflective
 * defaults constructor when it was absent. toJson always writes both names.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ElementTextJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ElementText>() {
    private val options: JsonReader.Options = JsonReader.Options.of("text",
            "textFormat")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "text")

    private val nullableTextFormatAdapter: JsonAdapter<TextFormat?> =
            moshi.adapter(TextFormat::class.java, emptySet(), "textFormat")

    @Volatile
    private var constructorRef: Constructor<ElementText>? = null

    override fun toString(): String = buildString(33) {
            append("GeneratedJsonAdapter(").append("ElementText").append(')')
        }

    override fun fromJson(reader: JsonReader): ElementText {
        var text: String? = null
        var textFormat: TextFormat? = null
        // Bit 1 tracks textFormat: it stays set, meaning "use default", unless the key appears.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A null text fails immediately; an absent text fails after endObject via
                // missingProperty.
                0 -> text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text",
                        "text", reader)
                1 -> {
                    textFormat = nullableTextFormatAdapter.fromJson(reader)
                    // Clearing bit 1 marks textFormat as supplied, even if its value was null.
                    mask0 = mask0 and 0x00000002.inv()
                }
            }
        }
        reader.endObject()
        // -3 is -1 with bit 1 cleared, meaning textFormat was read and no default applies.
        if (mask0 == -3) {
            return ElementText(
                text = text ?: throw Util.missingProperty("text", "text", reader),
                textFormat = textFormat
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?:
                    ElementText::class.java.getDeclaredConstructor(String::class.java,
                            TextFormat::class.java, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            // When textFormat was absent, mask0 stays -1 and the synthetic constructor falls back
            // to textFormat's default of null.
            return localConstructor.newInstance(
                text ?: throw Util.missingProperty("text", "text", reader),
                textFormat,
                mask0,
                null
            )
        }
    }

    /**
     * A null value is rejected here; it must be wrapped with nullSafe() to be written.
     */
    override fun toJson(writer: JsonWriter, value_: ElementText?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("text")
        stringAdapter.toJson(writer, value_.text)
        writer.name("textFormat")
        nullableTextFormatAdapter.toJson(writer, value_.textFormat)
        writer.endObject()
    }
}
