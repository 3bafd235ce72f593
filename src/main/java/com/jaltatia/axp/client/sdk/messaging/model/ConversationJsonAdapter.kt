/*
 * Reads and writes Conversation as a JSON object with one string field, conversationId, using
 * Moshi's String adapter. fromJson skips unknown keys and throws if the field is null or absent.
 * toJson rejects a null Conversation.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ConversationJsonAdapter(
        moshi: Moshi
) : JsonAdapter<Conversation>() {
    private val options: JsonReader.Options = JsonReader.Options.of("conversationId")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "conversationId")


    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("Conversation").append(')') }

    override fun fromJson(reader: JsonReader): Conversation {
        var conversationId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for any name not in options, so extra keys are skipped with
            // their values.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit null throws unexpectedNull, kept apart from the missingProperty
                // error for an absent key.
                0 -> conversationId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("conversationId", "conversationId", reader)
            }
        }
        reader.endObject()
        // If the key repeats, the last value read is the one used.
        return Conversation(
            conversationId = conversationId ?:
                    throw Util.missingProperty("conversationId", "conversationId", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: Conversation?) {
        // Nullable values need the adapter wrapped with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("conversationId")
        stringAdapter.toJson(writer, value_.conversationId)
        writer.endObject()
    }
}
