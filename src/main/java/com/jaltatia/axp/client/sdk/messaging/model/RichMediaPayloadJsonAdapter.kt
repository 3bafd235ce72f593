/*
 * Converts RichMediaPayload to and from JSON by hand. Each property goes through a nullable
 * adapter that is obtained from the Moshi instance when the adapter is built. Reading walks the
 * object's keys and matches each one against the options table. It stores the value and clears one
 * bit per key in a mask, and the mask then decides whether the plain constructor or the reflective
 * defaults constructor builds the result. Writing emits all six properties in declaration order.
 * Apart from the options and adapters, fixed at construction, the cached constructor is the only
 * state kept between calls.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi JSON adapter for [RichMediaPayload], written in the shape of a generated adapter.
 */
public class RichMediaPayloadJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RichMediaPayload>() {
    /**
     * selectName returns a key's position in this list, so the order here must match the branch
     * numbers 0 to 5 in fromJson; any other key yields -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("attachmentIds", "selectedAction", "actions", "items", "coordinates", "location")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "attachmentIds")

    private val nullableActionAdapter: JsonAdapter<Action?> = moshi.adapter(Action::class.java, emptySet(),
            "selectedAction")

    private val nullableListOfActionAdapter: JsonAdapter<List<Action>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Action::class.java), emptySet(), "actions")

    private val nullableListOfItemAdapter: JsonAdapter<List<Item>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Item::class.java), emptySet(), "items")

    private val nullableCoordinatesAdapter: JsonAdapter<Coordinates?> = moshi.adapter(Coordinates::class.java, emptySet(),
            "coordinates")

    private val nullableLocationAdapter: JsonAdapter<Location?> = moshi.adapter(Location::class.java, emptySet(),
            "location")

    @Volatile
    private var constructorRef: Constructor<RichMediaPayload>? = null

    /**
     * The capacity 38 is the exact result length: 21 characters for "GeneratedJsonAdapter(", 16
     * for the class name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("RichMediaPayload").append(')')
    }

    override fun fromJson(reader: JsonReader): RichMediaPayload {
        var attachmentIds: List<String>? = null
        var selectedAction: Action? = null
        var actions: List<Action>? = null
        var items: List<Item>? = null
        var coordinates: Coordinates? = null
        var location: Location? = null
        // Starts with every bit set, and each known key clears its own bit (attachmentIds is bit 0
        // through location at bit 5), so a bit still set marks a property absent from the JSON. A
        // repeated key keeps its last value, and an explicit JSON null still clears the bit.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    attachmentIds = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0000001.inv()
                }
                1 -> {
                    selectedAction = nullableActionAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0000002.inv()
                }
                2 -> {
                    actions = nullableListOfActionAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0000004.inv()
                }
                3 -> {
                    items = nullableListOfItemAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0000008.inv()
                }
                4 -> {
                    coordinates = nullableCoordinatesAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0000010.inv()
                }
                5 -> {
                    location = nullableLocationAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0000020.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffffc0 has only the low six bits cleared, meaning every property appeared. For
        // example, JSON with only "items" leaves mask0 at 0xfffffff7, so this test fails and the
        // defaults path runs.
        if (mask0 == 0xffffffc0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            return RichMediaPayload(
                    attachmentIds = attachmentIds,
                    selectedAction = selectedAction,
                    actions = actions,
                    items = items,
                    coordinates = coordinates,
                    location = location
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor = constructorRef ?:
            RichMediaPayload::class.java.getDeclaredConstructor(List::class.java, Action::class.java, List::class.java,
                List::class.java, Coordinates::class.java, Location::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                // Caches the looked-up constructor so later calls skip the reflection; concurrent
                // first calls may each look it up before the field is set.
                constructorRef = it }
            // mask0 tells the synthetic constructor to apply the declared default, null here, to
            // each parameter whose bit is still set; the trailing null fills the marker parameter.
            return localConstructor.newInstance(attachmentIds, selectedAction, actions, items, coordinates, location,
                mask0, /*DefaultConstructorMarker*/null)
        }
    }

    /**
     * Every property name is written, including those whose value is null; how a null value
     * appears is left to the writer and each property adapter.
     */
    override fun toJson(writer: JsonWriter, value_: RichMediaPayload?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("attachmentIds")
        nullableListOfStringAdapter.toJson(writer, value_.attachmentIds)
        writer.name("selectedAction")
        nullableActionAdapter.toJson(writer, value_.selectedAction)
        writer.name("actions")
        nullableListOfActionAdapter.toJson(writer, value_.actions)
        writer.name("items")
        nullableListOfItemAdapter.toJson(writer, value_.items)
        writer.name("coordinates")
        nullableCoordinatesAdapter.toJson(writer, value_.coordinates)
        writer.name("location")
        nullableLocationAdapter.toJson(writer, value_.location)
        writer.endObject()
    }
}
