/*
 * Maps Links to and from a JSON object with the single key "next", and hands the string value to a
 * nullable String adapter taken from the given Moshi. Reading matches each name against a prebuilt
 * options table, so unknown keys are skipped and a missing key leaves next null.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class LinksJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Links>() {
    private val options: JsonReader.Options = JsonReader.Options.of("next")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "next")

    override fun toString(): String = "GeneratedJsonAdapter(Links)"

    override fun fromJson(reader: JsonReader): Links {
        var next: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> next = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // -1 means the name is not in the options table. Both the name and its whole
                    // value, even a nested object, are skipped so the reader stays on the next
                    // key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A repeated "next" key overwrites the earlier value, so the last one wins.
        return Links(next = next)
    }

    override fun toJson(writer: JsonWriter, value_: Links?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("next")
        nullableStringAdapter.toJson(writer, value_.next)
        writer.endObject()
    }
}
