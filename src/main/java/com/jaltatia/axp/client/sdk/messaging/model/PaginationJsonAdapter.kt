/*
 * Reads and writes Pagination as a JSON object with three optional integer members, all parsed
 * through one shared nullable Int adapter. Reading records in a bitmask which members appeared. If
 * all appeared, it calls the plain constructor; otherwise it calls the Kotlin synthetic defaults
 * constructor, found by reflection and cached in constructorRef. Writing always emits all three
 * names and passes nulls on to the Int adapter.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PaginationJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Pagination>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "pageNumber",
            "pageSize",
            "total",
        )

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter<Int?>(
            Int::class.javaObjectType,
            emptySet(),
            "pageNumber",
        )

    /**
     * Set on first use. If two threads race, both look up the same constructor, so either write
     * works.
     */
    @Volatile
    private var constructorRef: Constructor<Pagination>? = null

    override fun toString(): String =
        buildString(32) {
            append("GeneratedJsonAdapter(").append("Pagination").append(')')
        }

    override fun fromJson(reader: JsonReader): Pagination {
        var pageNumber: Int? = null
        var pageSize: Int? = null
        var total: Int? = null
        // Starts with every bit set. Bits 0, 1 and 2 are cleared when pageNumber, pageSize and
        // total are read, so a set bit marks a parameter whose default must be used.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    pageNumber = nullableIntAdapter.fromJson(reader)
                    // An explicit null still counts as present and clears the bit.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }

                1 -> {
                    pageSize = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }

                2 -> {
                    total = nullableIntAdapter.fromJson(reader)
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
        // 0xfffffff8 is -1 with the low three bits cleared, meaning all three members were
        // present.
        if (mask0 == 0xfffffff8.toInt()) {
            // All parameters with defaults were present, we can call the constructor
            return Pagination(
                pageNumber = pageNumber,
                pageSize = pageSize,
                total = total,
            )
        }

        // Reflectively invoke the synthetic defaults constructor
        @Suppress("UNCHECKED_CAST")
        val localConstructor =
            constructorRef ?: Pagination::class.java.getDeclaredConstructor(
                Int::class.javaObjectType,
                Int::class.javaObjectType,
                Int::class.javaObjectType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { constructorRef = it }
        // For example, if only pageSize was sent, mask0 is 0xfffffffd, so bits 0 and 2 tell the
        // constructor to use the defaults for pageNumber and total.
        return localConstructor.newInstance(
            pageNumber,
            pageSize,
            total,
            mask0,
            /* DefaultConstructorMarker */ null,
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: Pagination?,
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("pageNumber")
        nullableIntAdapter.toJson(writer, value_.pageNumber)
        writer.name("pageSize")
        nullableIntAdapter.toJson(writer, value_.pageSize)
        writer.name("total")
        nullableIntAdapter.toJson(writer, value_.total)
        writer.endObject()
    }
}
