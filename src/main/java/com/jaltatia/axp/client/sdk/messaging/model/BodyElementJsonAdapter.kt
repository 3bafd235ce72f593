/*
 * Converts BodyElement to and from a JSON object with the keys elementType, elementText and
 * richMediaPayload, handing each value to an adapter taken from the given Moshi. fromJson accepts
 * keys in any order, skips unknown ones, and rejects nulls for the two required fields. A bit mask
 * records whether richMediaPayload appeared: if it did, the primary constructor is called
 * directly; if not, a synthetic constructor is found by reflection, cached, and passed the mask so
 * that parameter's default applies. toJson always writes all three keys.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BodyElementJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BodyElement>() {
    /**
     * The order here fixes the indices selectName returns, 0 to 2, which the when branches in
     * fromJson rely on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("elementType",
            "elementText",
            "richMediaPayload")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "elementType")

    private val elementTextAdapter: JsonAdapter<ElementText> =
            moshi.adapter(ElementText::class.java, emptySet(), "elementText")

    /**
     * Its result is stored without a null check, so a JSON null gives a null payload instead of an
     * error.
     */
    private val nullableRichMediaPayloadAdapter:
            JsonAdapter<RichMediaPayload> = moshi.adapter(RichMediaPayload::class.java, emptySet(),
            "richMediaPayload")

    /**
     * The reflective lookup is cached here; concurrent first calls may each do the lookup, and
     * later calls reuse the stored constructor.
     */
    @Volatile
    private var constructorRef: Constructor<BodyElement>? = null


    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("BodyElement").append(')') }

    override fun fromJson(reader: JsonReader): BodyElement {
        var elementType: String? = null
        var elementText: ElementText? = null
        var richMediaPayload: RichMediaPayload? = null
        reader.beginObject()
        // -1 sets every bit; bit 2 (0x4) still set means richMediaPayload was absent and its
        // default is wanted.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> elementType = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("elementType", "elementType", reader)
                1 -> elementText = elementTextAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("elementText", "elementText", reader)
                2 -> {
                    richMediaPayload = nullableRichMediaPayloadAdapter.fromJson(reader)
					// Clearing bit 2 turns -1 into 0xfffffffb.
					mask0 = mask0 and 0x4.inv()
                }
            }
        }
        reader.endObject()
        // Example: {"elementType":"x","elementText":{...},"richMediaPayload":null} yields
        // 0xfffffffb and the direct call; omitting the payload key leaves -1 and the reflective
        // path.
        if (mask0 == 0xfffffffb.toInt()) {
            return BodyElement(
                elementType = elementType ?:
                        throw Util.missingProperty("elementType", "elementType", reader),
                elementText = elementText ?:
                        throw Util.missingProperty("elementText", "elementText", reader),
                richMediaPayload = richMediaPayload
            )
        } else {
            // Parameters are the three properties, the int mask, and a marker type whose argument
            // is passed as null.
            val localConstructor = constructorRef ?: BodyElement::class.java.getDeclaredConstructor(
                String::class.java,
                ElementText::class.java,
                RichMediaPayload::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { constructorRef = it }
            return localConstructor.newInstance(
                elementType ?: throw Util.missingProperty("elementType", "elementType", reader),
                elementText ?: throw Util.missingProperty("elementText", "elementText", reader),
                richMediaPayload,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: BodyElement?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("elementType")
        stringAdapter.toJson(writer, value_.elementType)
        writer.name("elementText")
        elementTextAdapter.toJson(writer, value_.elementText)
        // A null payload is still written, through the payload adapter.
        writer.name("richMediaPayload")
        nullableRichMediaPayloadAdapter.toJson(writer, value_.richMediaPayload)
        writer.endObject()
    }
}
