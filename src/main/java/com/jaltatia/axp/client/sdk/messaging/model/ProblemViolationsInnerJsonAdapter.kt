/*
 * Reads and writes ProblemViolationsInner as a JSON object for Moshi. fromJson matches names
 * against a three-entry option table and records which ones appeared in a bit mask. It builds the
 * result with the plain constructor, or with the defaults-aware constructor cached in
 * constructorRef when something was missing. toJson writes all three properties in order.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ProblemViolationsInnerJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ProblemViolationsInner>() {

    private val options: JsonReader.Options = JsonReader.Options.of("field",
        "message",
        "code")

    /**
     * A single nullable string adapter serves both field and message.
     */
    private val nullableStringAdapter: JsonAdapter<kotlin.String?> = moshi.adapter(kotlin.String::class.java, emptySet(), "field")

    private val nullableIntAdapter: JsonAdapter<kotlin.Int?> = moshi.adapter(kotlin.Int::class.javaObjectType, emptySet(), "code")

    @Volatile
    private var constructorRef: Constructor<ProblemViolationsInner>? = null

    override fun toString(): String {
        // 44 is the exact length of the text: 21 for the prefix, 22 for the class name and 1 for
        // the parenthesis.
        return buildString(44) {
            append("GeneratedJsonAdapter(").append("ProblemViolationsInner").append(')') }
    }

    override fun fromJson(reader: JsonReader): ProblemViolationsInner {
        var field: kotlin.String? = null
        var message: kotlin.String? = null
        var code: kotlin.Int? = null
        // Bits 0 to 2 stand for field, message and code, and each stays set while its key is
        // absent.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    field = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    code = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffff8 means all three low bits were cleared. Example: JSON {"code":5} leaves mask0
        // at 0xfffffffb, so the else branch runs and field and message take their null defaults.
        if (mask0 == 0xfffffff8.toInt()) {
            return ProblemViolationsInner(
                field = field,
                message = message,
                code = code
            )
        } else {
            // The signature is the three property types, then the int mask and the marker type,
            // matching the synthetic defaults constructor; newInstance passes null for the marker.
            val localConstructor: Constructor<ProblemViolationsInner> = this.constructorRef ?:
            ProblemViolationsInner::class.java.getDeclaredConstructor(kotlin.String::class.java,
                     kotlin.String::class.java, kotlin.Int::class.javaObjectType,
                     kotlin.Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it }
            return localConstructor.newInstance(field,
                 message,
                 code,
                 mask0,
                null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: ProblemViolationsInner?) {
        // Null input is rejected; wrap the adapter with nullSafe() to accept it.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("field")
        nullableStringAdapter.toJson(writer, value_.field)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.name("code")
        nullableIntAdapter.toJson(writer, value_.code)
        writer.endObject()
    }
}
