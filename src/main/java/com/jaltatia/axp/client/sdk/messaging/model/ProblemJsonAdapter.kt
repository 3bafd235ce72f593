/*
 * Converts between JSON objects and Problem values for Moshi. Reading matches each name against a
 * fixed option table, stores the value in a local, and clears that property's bit in a mask. The
 * mask then decides between the plain constructor and Kotlin's defaults-aware constructor. Writing
 * emits all six properties in a fixed order. The reflected constructor is cached in a field shared
 * across calls.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ProblemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Problem>() {

    /**
     * The order here fixes the index that selectName returns, and fromJson follows it: index n
     * selects a branch and clears bit n of the mask.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type",
        "title",
        "status",
        "detail",
        "instance",
        "violations")

    /**
     * Serves both type and instance, just as the string adapter below serves both title and
     * detail.
     */
    private val nullableURIAdapter: JsonAdapter<java.net.URI?> = moshi.adapter(java.net.URI::class.java, emptySet(), "type")

    private val nullableStringAdapter: JsonAdapter<kotlin.String?> = moshi.adapter(kotlin.String::class.java, emptySet(), "title")

    private val nullableIntAdapter: JsonAdapter<kotlin.Int?> = moshi.adapter(kotlin.Int::class.javaObjectType, emptySet(), "status")

    private val nullableListOfProblemViolationsInnerAdapter: JsonAdapter<kotlin.collections.List<ProblemViolationsInner>?> = moshi.adapter(Types.newParameterizedType(kotlin.collections.List::class.java, ProblemViolationsInner::class.java), emptySet(), "violations")

    @Volatile
    private var constructorRef: Constructor<Problem>? = null

    override fun toString(): String {
        // Capacity 29 is the exact length of the text: 21 for the prefix, 7 for the class name and
        // 1 for the closing parenthesis.
        return buildString(29) {
            append("GeneratedJsonAdapter(").append("Problem").append(')') }
    }

    override fun fromJson(reader: JsonReader): Problem {
        var type: java.net.URI? = null
        var title: kotlin.String? = null
        var status: kotlin.Int? = null
        var detail: kotlin.String? = null
        var instance: java.net.URI? = null
        var violations: kotlin.collections.List<ProblemViolationsInner>? = null
        // Starts with every bit set, and a bit still set at the end means its property was absent
        // and takes its declared default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    type = nullableURIAdapter.fromJson(reader)
                    // The bit is cleared even when the value is JSON null, so {"type":null} yields
                    // a null type rather than the about:blank default.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    status = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    detail = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    instance = nullableURIAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    violations = nullableListOfProblemViolationsInnerAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Matches only when all six low bits were cleared, meaning every property appeared and no
        // default is needed.
        if (mask0 == 0xffffffc0.toInt()) {
            return Problem(
                type = type,
                title = title,
                status = status,
                detail = detail,
                instance = instance,
                violations = violations
            )
        } else {
            // Parameters are the six property types, then the int mask and the marker type.
            // Example: with only title and status present, mask0 is 0xfffffff9, bit 0 stays set,
            // and type becomes about:blank.
            val localConstructor: Constructor<Problem> = this.constructorRef ?:
            Problem::class.java.getDeclaredConstructor(java.net.URI::class.java,
                     kotlin.String::class.java, kotlin.Int::class.javaObjectType,
                     kotlin.String::class.java, java.net.URI::class.java,
                     kotlin.collections.List::class.java, kotlin.Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(type,
                 title,
                 status,
                 detail,
                 instance,
                 violations,
                 mask0,
                null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: Problem?) {
        if (value_ == null) {
            // Null input is rejected here; callers that need null support wrap this adapter with
            // nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        nullableURIAdapter.toJson(writer, value_.type)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("status")
        nullableIntAdapter.toJson(writer, value_.status)
        writer.name("detail")
        nullableStringAdapter.toJson(writer, value_.detail)
        writer.name("instance")
        nullableURIAdapter.toJson(writer, value_.instance)
        writer.name("violations")
        nullableListOfProblemViolationsInnerAdapter.toJson(writer, value_.violations)
        writer.endObject()
    }
}
