/*
 * Converts NotificationParams to and from a JSON object with a single required pushConfigId
 * string. Both directions share the option table and the string adapter that are fetched from
 * Moshi in the constructor. Reading scans the object's names, keeps the last pushConfigId value,
 * skips any other member, and builds the object only after the object has ended.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class NotificationParamsJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<NotificationParams>() {
    /**
     * selectName returns 0 for pushConfigId and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("pushConfigId")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter<String>(
            String::class.java,
            emptySet(),
            "pushConfigId",
        )

    /**
     * The capacity of 40 is the exact length of the result: 21 + 18 + 1 characters.
     */
    override fun toString(): String =
        buildString(40) {
            append("GeneratedJsonAdapter(").append("NotificationParams").append(')')
        }

    override fun fromJson(reader: JsonReader): NotificationParams {
        var pushConfigId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null fails here at once, while an absent key fails only after
                // the object ends.
                0 ->
                    pushConfigId =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "pushConfigId",
                            "pushConfigId",
                            reader,
                        )

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return NotificationParams(
            pushConfigId = pushConfigId ?: throw Util.missingProperty("pushConfigId", "pushConfigId", reader),
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: NotificationParams?,
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("pushConfigId")
        stringAdapter.toJson(writer, value_.pushConfigId)
        writer.endObject()
    }
}
