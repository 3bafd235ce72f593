/*
 * Converts DisconnectEngagement to and from JSON with Moshi. fromJson reads the known keys in any
 * order and skips all others. It then builds the object through the primary constructor when
 * reason was present, or otherwise through the defaults constructor found by reflection, passing a
 * bitmask of absent parameters. toJson writes all three names in a fixed order.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DisconnectEngagementJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DisconnectEngagement>() {
    /**
     * The indexes here match the when branches in fromJson: 0 is dialogId, 1 is sessionId, 2 is
     * reason.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("dialogId",
            "sessionId", "reason")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "dialogId")

    private val nullableReasonAdapter: JsonAdapter<DisconnectEngagement.Reason?> =
            moshi.adapter(DisconnectEngagement.Reason::class.java, emptySet(), "reason")

    @Volatile
    private var constructorRef: Constructor<DisconnectEngagement>? = null

    override fun toString(): String = buildString(42) {
            append("GeneratedJsonAdapter(").append("DisconnectEngagement").append(')')
        }

    override fun fromJson(reader: JsonReader): DisconnectEngagement {
        var dialogId: String? = null
        var sessionId: String? = null
        var reason: DisconnectEngagement.Reason? = null
        // A set bit i means parameter i was not read and takes its default. Only bit 2 (reason) is
        // ever cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null for a required string fails here at once. A missing key is
                // caught only after the loop.
                0 -> dialogId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dialogId",
                    "dialogId", reader)
                1 -> sessionId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sessionId", "sessionId",
                        reader)
                2 -> {
                    reason = nullableReasonAdapter.fromJson(reader)
                    // Bit 2 is cleared even when the value was null, because the key itself was
                    // supplied.
                    mask0 = mask0 and 0x00000004.inv()
                }
            }
        }
        reader.endObject()
        // -5 is -1 with bit 2 cleared, so every defaultable parameter was read.
        if (mask0 == -5) {
            return DisconnectEngagement(
                dialogId = dialogId ?: throw Util.missingProperty("dialogId", "dialogId",
                        reader),
                sessionId = sessionId ?: throw Util.missingProperty("sessionId", "sessionId",
                        reader),
                reason = reason
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?:
                    DisconnectEngagement::class.java.getDeclaredConstructor(String::class.java,
                            String::class.java, DisconnectEngagement.Reason::class.java, Integer.TYPE,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The mask and the null marker fill the constructor's extra parameters. With mask -1,
            // Kotlin applies reason's default of null.
            return localConstructor.newInstance(
                dialogId ?: throw Util.missingProperty("dialogId", "dialogId", reader),
                sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
                reason,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: DisconnectEngagement?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("dialogId")
        stringAdapter.toJson(writer, value_.dialogId)
        writer.name("sessionId")
        stringAdapter.toJson(writer, value_.sessionId)
        writer.name("reason")
        nullableReasonAdapter.toJson(writer, value_.reason)
        writer.endObject()
    }
}
