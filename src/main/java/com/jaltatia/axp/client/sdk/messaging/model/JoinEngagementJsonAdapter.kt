/*
 * Moshi adapter that reads and writes JoinEngagement as a JSON object with two required string
 * fields, dialogId and sessionId. fromJson reads the object in one pass and matches names through
 * a prebuilt options table. It builds the result only after endObject, so field order does not
 * matter. A missing or null field throws JsonDataException through Moshi's Util helpers, and
 * unknown fields are skipped. toJson always writes both fields in the same order and rejects a
 * null value.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class JoinEngagementJsonAdapter(
    moshi: Moshi
) : JsonAdapter<JoinEngagement>() {
    /**
     * Index 0 means dialogId and index 1 means sessionId, and the when branches in fromJson depend
     * on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("dialogId", "sessionId")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "dialogId")

    override fun toString(): String = "GeneratedJsonAdapter(JoinEngagement)"

    override fun fromJson(reader: JsonReader): JoinEngagement {
        var dialogId: String? = null
        var sessionId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> dialogId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("dialogId", "dialogId", reader)
                1 -> sessionId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("sessionId", "sessionId", reader)
                -1 -> {
                    // An unknown name is skipped together with its value, so both fields stay
                    // unset for that entry.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both fields are checked only after the whole object is read, so a field that never
        // appeared throws here.
        return JoinEngagement(
            dialogId = dialogId ?: throw Util.missingProperty("dialogId", "dialogId", reader),
            sessionId = sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: JoinEngagement?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("dialogId")
        stringAdapter.toJson(writer, value_.dialogId)
        writer.name("sessionId")
        stringAdapter.toJson(writer, value_.sessionId)
        writer.endObject()
    }
}
