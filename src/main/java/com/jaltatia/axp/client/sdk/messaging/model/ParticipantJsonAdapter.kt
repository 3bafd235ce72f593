/*
 * Reads and writes Participant as a JSON object in which participantId and participantType are
 * required and displayName is optional. Reading collects the three values, skips unknown names and
 * tracks in mask0 whether displayName appeared. A required member fails on an explicit null while
 * parsing, and on absence after the object ends. When displayName was missing, the Kotlin
 * synthetic defaults constructor is found by reflection once, cached, and given the mask so that
 * it applies the default.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ParticipantJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Participant>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "participantId",
            "participantType",
            "displayName",
        )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter<String>(
            String::class.java,
            emptySet(),
            "participantId",
        )

    /**
     * Conversion of ParticipantType is delegated to whatever adapter Moshi supplies for that type.
     */
    private val participantTypeAdapter: JsonAdapter<ParticipantType> =
        moshi.adapter<ParticipantType>(
            ParticipantType::class.java,
            emptySet(),
            "participantType",
        )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(
            String::class.java,
            emptySet(),
            "displayName",
        )

    /**
     * Cached after the first reflective lookup; a race between threads only repeats the same
     * lookup.
     */
    @Volatile
    private var constructorRef: Constructor<Participant>? = null

    /**
     * The capacity of 33 is the exact result length: 21 for the prefix, 11 for the name and 1 for
     * the closing parenthesis.
     */
    override fun toString(): String =
        buildString(33) {
            append("GeneratedJsonAdapter(").append("Participant").append(')')
        }

    override fun fromJson(reader: JsonReader): Participant {
        var participantId: String? = null
        var participantType: ParticipantType? = null
        var displayName: String? = null
        // Only bit 2 belongs to a parameter with a default, so it is the only bit ever cleared,
        // when displayName is read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A later duplicate key overwrites an earlier value, and an explicit null fails at
                // once.
                0 ->
                    participantId =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "participantId",
                            "participantId",
                            reader,
                        )

                1 ->
                    participantType =
                        participantTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "participantType",
                            "participantType",
                            reader,
                        )

                2 -> {
                    displayName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffb is -1 with bit 2 cleared, so this branch runs only when displayName appeared,
        // even as null.
        if (mask0 == 0xfffffffb.toInt()) {
            // All parameters with defaults were present, we can call the constructor
            return Participant(
                participantId = participantId ?: throw Util.missingProperty("participantId", "participantId", reader),
                participantType = participantType ?: throw Util.missingProperty(
                    "participantType",
                    "participantType",
                    reader,
                ),
                displayName = displayName,
            )
        }

        // Reflectively invoke the synthetic defaults constructor
        @Suppress("UNCHECKED_CAST")
        val localConstructor =
            constructorRef ?: Participant::class.java.getDeclaredConstructor(
                String::class.java,
                ParticipantType::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { constructorRef = it }
        // The required values are checked again here because this path bypasses the direct
        // constructor. mask0 is still -1, so bit 2 tells the constructor to use the displayName
        // default.
        return localConstructor.newInstance(
            participantId ?: throw Util.missingProperty("participantId", "participantId", reader),
            participantType ?: throw Util.missingProperty("participantType", "participantType", reader),
            displayName,
            mask0,
            /* DefaultConstructorMarker */ null,
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: Participant?,
    ) {
        // Null is refused here; wrapping the adapter with nullSafe handles null before this method
        // runs.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("participantId")
        stringAdapter.toJson(writer, value_.participantId)
        writer.name("participantType")
        participantTypeAdapter.toJson(writer, value_.participantType)
        writer.name("displayName")
        nullableStringAdapter.toJson(writer, value_.displayName)
        writer.endObject()
    }
}
