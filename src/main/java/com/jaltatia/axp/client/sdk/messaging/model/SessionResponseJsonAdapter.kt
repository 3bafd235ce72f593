/*
 * Converts SessionResponse to and from a JSON object by handing each known property name to a
 * type-specific delegate adapter, built once from the supplied Moshi. Reading collects values into
 * locals plus a bit mask of which optional properties appeared. It then builds the result through
 * either the plain constructor or the Kotlin default-arguments constructor, which is found by
 * reflection and cached. Writing emits all nine properties in declaration order through the same
 * delegates.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SessionResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SessionResponse>() {

    /**
     * Name table for selectName. Each name's position is the index matched by the when branches in
     * fromJson, so reordering these strings would route values to the wrong properties.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "clientType",
        "displayName",
        "sessionParameters",
        "sessionId",
        "participantId",
        "notificationParams",
        "createdAt",
        "engagements",
        "conversations"
    )

    /**
     * Non-null String delegate, used only for the required clientType.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "clientType")

    /**
     * Shared by displayName, sessionId and participantId, which are all nullable strings.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "displayName")

    /**
     * The map is requested as a parameterized type so that the delegate knows both the key type
     * and the value type.
     */
    private val nullableMapOfStringStringAdapter: JsonAdapter<Map<String, String>?> =
        moshi.adapter(
            Types.newParameterizedType(
                MutableMap::class.java,
                String::class.java,
                String::class.java
            ),
            emptySet(),
            "sessionParameters"
        )

    private val nullableNotificationParamsAdapter: JsonAdapter<NotificationParams?> =
        moshi.adapter(NotificationParams::class.java, emptySet(), "notificationParams")

    private val nullableOffsetDateTimeAdapter: JsonAdapter<java.time.OffsetDateTime?> =
        moshi.adapter(java.time.OffsetDateTime::class.java, emptySet(), "createdAt")

    private val nullableListOfEngagementAdapter: JsonAdapter<List<Engagement>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, Engagement::class.java),
            emptySet(),
            "engagements"
        )

    private val nullableListOfConversationAdapter: JsonAdapter<List<Conversation>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, Conversation::class.java),
            emptySet(),
            "conversations"
        )

    @Volatile
    private var constructorRef: Constructor<SessionResponse>? = null

    override fun toString(): String = "GeneratedJsonAdapter(SessionResponse)"

    override fun fromJson(reader: JsonReader): SessionResponse {
        var clientType: String? = null
        var displayName: String? = null
        var sessionParameters: Map<String, String>? = null
        var sessionId: String? = null
        var participantId: String? = null
        var notificationParams: NotificationParams? = null
        var createdAt: java.time.OffsetDateTime? = null
        var engagements: List<Engagement>? = null
        var conversations: List<Conversation>? = null

        // Starts with all bits set. Each optional property that is read clears its own bit:
        // displayName 2, sessionParameters 4, and so on up to conversations 256. The lowest bit,
        // for clientType, is never cleared. Any bit left set tells the defaults constructor to use
        // that parameter's default.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for clientType fails here as an unexpected null. An absent
                // clientType fails later, at construction, as a missing property.
                0 -> clientType = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("clientType", "clientType", reader)
                1 -> {
                    displayName = nullableStringAdapter.fromJson(reader)
                    // The bit is cleared even when the value is JSON null, so an explicit null
                    // counts as present. A repeated name overwrites the earlier value.
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    sessionParameters = nullableMapOfStringStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    sessionId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    participantId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 16.inv()
                }
                5 -> {
                    notificationParams = nullableNotificationParamsAdapter.fromJson(reader)
                    mask0 = mask0 and 32.inv()
                }
                6 -> {
                    createdAt = nullableOffsetDateTimeAdapter.fromJson(reader)
                    mask0 = mask0 and 64.inv()
                }
                7 -> {
                    engagements = nullableListOfEngagementAdapter.fromJson(reader)
                    mask0 = mask0 and 128.inv()
                }
                8 -> {
                    conversations = nullableListOfConversationAdapter.fromJson(reader)
                    mask0 = mask0 and 256.inv()
                }
                -1 -> {
                    // For an unknown name, selectName returns -1 without consuming the name, so
                    // both the name and its value are skipped to keep the reader aligned.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // All optional properties were present, so the defaults constructor is not needed
        if (mask0 == (0.inv() and 510.inv())) {
            // Reached when mask0 equals the inverse of 510, meaning bits 2 through 256 are all
            // cleared and all eight optional names appeared. For example, input with only
            // clientType and sessionId leaves mask0 as -1 with bit 8 cleared, which differs, so
            // the defaults branch runs.
            return SessionResponse(
                clientType = clientType ?: throw Util.missingProperty(
                    "clientType",
                    "clientType",
                    reader
                ),
                displayName = displayName,
                sessionParameters = sessionParameters,
                sessionId = sessionId,
                participantId = participantId,
                notificationParams = notificationParams,
                createdAt = createdAt,
                engagements = engagements,
                conversations = conversations
            )
        } else {
            // The field is read once into a local. On the first call it is null, and the synthetic
            // constructor (nine properties, then the int mask and a marker passed as null) is
            // looked up and stored.
            val localConstructor = constructorRef
            @Suppress("UNCHECKED_CAST")
            val result = (localConstructor
                ?: SessionResponse::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    Map::class.java,
                    String::class.java,
                    String::class.java,
                    NotificationParams::class.java,
                    java.time.OffsetDateTime::class.java,
                    List::class.java,
                    List::class.java,
                    Integer.TYPE,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { constructorRef = it }).newInstance(
                clientType ?: throw Util.missingProperty("clientType", "clientType", reader),
                displayName,
                sessionParameters,
                sessionId,
                participantId,
                notificationParams,
                createdAt,
                engagements,
                conversations,
                mask0,
                null
            )
            return result
        }
    }

    override fun toJson(writer: JsonWriter, value_: SessionResponse?) {
        // Null input is rejected rather than written as JSON null. Callers that need that
        // behaviour wrap the adapter with nullSafe(), as the message says.
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        // Every property is written, null ones included. Whether null entries reach the output
        // depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("clientType")
        stringAdapter.toJson(writer, value_.clientType)
        writer.name("displayName")
        nullableStringAdapter.toJson(writer, value_.displayName)
        writer.name("sessionParameters")
        nullableMapOfStringStringAdapter.toJson(writer, value_.sessionParameters)
        writer.name("sessionId")
        nullableStringAdapter.toJson(writer, value_.sessionId)
        writer.name("participantId")
        nullableStringAdapter.toJson(writer, value_.participantId)
        writer.name("notificationParams")
        nullableNotificationParamsAdapter.toJson(writer, value_.notificationParams)
        writer.name("createdAt")
        nullableOffsetDateTimeAdapter.toJson(writer, value_.createdAt)
        writer.name("engagements")
        nullableListOfEngagementAdapter.toJson(writer, value_.engagements)
        writer.name("conversations")
        nullableListOfConversationAdapter.toJson(writer, value_.conversations)
        writer.endObject()
    }
}
