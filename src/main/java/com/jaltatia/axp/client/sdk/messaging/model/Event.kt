/*
 * Models one messaging event that Moshi reads and writes as a JSON object. Four properties are
 * required (eventId, eventType, eventDate, sessionId), and six optional ones default to null. The
 * @Json names match the property names, so renaming a property does not change the wire key.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.time.OffsetDateTime

@JsonClass(generateAdapter = true)
data class Event(
    @Json(name = "eventId")
    val eventId: String,

    @Json(name = "eventType")
    val eventType: EventType,

    @Json(name= "eventDate")
    val eventDate: OffsetDateTime,

    @Json(name= "sessionId")
    val sessionId: String,

    @Json(name= "dialogId")
    val dialogId: String? = null,

    @Json(name= "engagementId")
    val engagementId: String? = null,

    @Json(name= "conversationId")
    val conversationId: String? = null,

    @Json(name= "participant")
    val participant: Participant? = null,

    @Json(name= "message")
    val message: MessageEvent? = null,

    @Json(name= "error")
    val error: ErrorEvent? = null,
) {
    @JsonClass(generateAdapter = false)
    enum class EventType(val value: String) {
        @Json(name = "MESSAGE") MESSAGE("MESSAGE"),
        @Json(name = "PARTICIPANT_ADDED") PARTICIPANT_ADDED("PARTICIPANT_ADDED"),
        @Json(name = "PARTICIPANT_DISCONNECTED") PARTICIPANT_DISCONNECTED("PARTICIPANT_DISCONNECTED"),
        @Json(name = "ENGAGEMENT_CREATED") ENGAGEMENT_CREATED("ENGAGEMENT_CREATED"),
        @Json(name = "ENGAGEMENT_ERROR") ENGAGEMENT_ERROR("ENGAGEMENT_ERROR"),
    }
}
