/*
 * Converts JwtPayload to and from a JSON object whose keys are "sub", "exp" and "integrationId",
 * filling subject, expiration and integrationId. fromJson reads keys in any order, skips unknown
 * ones, throws on an explicit null, and throws after the object ends if any of the three keys was
 * never seen. toJson always writes all three keys in a fixed order through the same string and
 * long adapters.
 */
package com.jaltatia.axp.client.sdk.core.internal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class JwtPayloadJsonAdapter(
    moshi: Moshi
) : JsonAdapter<JwtPayload>() {
    /**
     * selectName returns the position of the matched name in this list, so 0, 1 and 2 in fromJson
     * mean sub, exp and integrationId, and reordering it changes which field each key fills.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "sub",
        "exp",
        "integrationId"
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(
        String::class.java,
        emptySet(),
        "subject"
    )

    /**
     * Long's primitive class is never null for Kotlin's Long, so the !! here cannot throw.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(
        Long::class.javaPrimitiveType!!,
        emptySet(),
        "expiration"
    )

    override fun toString(): String = "GeneratedJsonAdapter(JwtPayload)"

    override fun fromJson(reader: JsonReader): JwtPayload {
        var subjectValue: String? = null
        var expirationValue: Long? = null
        var integrationIdValue: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // An unmatched key gives -1; both the name and its value are skipped so the
                    // reader lands on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> subjectValue = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "subject",
                    "sub",
                    reader
                )
                1 -> expirationValue = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "expiration",
                    "exp",
                    reader
                )
                2 -> integrationIdValue = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "integrationId",
                    "integrationId",
                    reader
                )
            }
        }
        reader.endObject()
        // A repeated key overwrites the earlier value, for example two exp entries of 5 then 9
        // give expiration 9.
        return JwtPayload(
            subject = subjectValue ?: throw Util.missingProperty("subject", "sub", reader),
            expiration = expirationValue ?: throw Util.missingProperty(
                "expiration", "exp",
                reader
            ),
            integrationId = integrationIdValue ?: throw Util.missingProperty(
                "integrationId",
                "integrationId", reader
            )
        )
    }

    override fun toJson(writer: JsonWriter, value_: JwtPayload?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("sub")
        stringAdapter.toJson(writer, value_.subject)
        writer.name("exp")
        longAdapter.toJson(writer, value_.expiration)
        writer.name("integrationId")
        stringAdapter.toJson(writer, value_.integrationId)
        writer.endObject()
    }
}
