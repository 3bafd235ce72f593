/*
 * Reads and writes UploadUrl as a JSON object with two string fields, attachmentId and
 * presignedUrl, using one Moshi String adapter obtained at construction. Reading walks the object
 * and matches each key against the precompiled options, skipping unknown keys along with their
 * values. An explicit JSON null for either field throws at once, and a field still missing after
 * endObject throws. Writing always emits both keys in a fixed order and rejects a null UploadUrl,
 * so nullable use needs nullSafe().
 */
package com.jaltatia.axp.client.sdk.core.model

import com.jaltatia.axp.client.sdk.messaging.model.UploadUrl

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UploadUrlJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UploadUrl>() {
    private val options: JsonReader.Options = JsonReader.Options.of("attachmentId", "presignedUrl")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "attachmentId")

    public override fun toString(): String = buildString(31) {
            append("GeneratedJsonAdapter(").append("UploadUrl").append(')') }

    public override fun fromJson(reader: JsonReader): UploadUrl {
        var attachmentId: String? = null
        var presignedUrl: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns 0 for attachmentId, 1 for presignedUrl and -1 for any other key;
            // a repeated key simply overwrites the value read earlier.
            when (reader.selectName(options)) {
                0 -> attachmentId = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("attachmentId", "attachmentId", reader)
                1 -> presignedUrl = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("presignedUrl", "presignedUrl", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return UploadUrl(
            attachmentId = attachmentId ?: throw Util.missingProperty("attachmentId", "attachmentId",
                    reader),
            presignedUrl = presignedUrl ?: throw Util.missingProperty("presignedUrl", "presignedUrl",
                    reader))
    }

    public override fun toJson(writer: JsonWriter, `value`: UploadUrl?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("attachmentId")
        stringAdapter.toJson(writer, value.attachmentId)
        writer.name("presignedUrl")
        stringAdapter.toJson(writer, value.presignedUrl)
        writer.endObject()
    }
}
