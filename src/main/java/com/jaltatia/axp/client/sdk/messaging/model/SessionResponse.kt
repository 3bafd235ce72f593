/*
 * Carries one messaging session as exchanged in JSON. clientType is the only required value, and
 * every other property is null when not given. Its paired adapter reads these properties by the
 * JSON names in the annotations and falls back to the null defaults for names missing from the
 * input.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.time.OffsetDateTime

@JsonClass(generateAdapter = true)
data class SessionResponse (

    @Json(name = "clientType")
    val clientType: kotlin.String,

    @Json(name = "displayName")
    val displayName: kotlin.String? = null,

    @Json(name = "sessionParameters")
    val sessionParameters: kotlin.collections.Map<kotlin.String, kotlin.String>? = null,

    @Json(name = "sessionId")
    val sessionId: kotlin.String? = null,

    @Json(name = "participantId")
    val participantId: kotlin.String? = null,

    @Json(name = "notificationParams")
    val notificationParams: NotificationParams? = null,

    @Json(name = "createdAt")
    val createdAt: OffsetDateTime? = null,

    @Json(name = "engagements")
    val engagements: kotlin.collections.List<Engagement>? = null,

    @Json(name = "conversations")
    val conversations: kotlin.collections.List<Conversation>? = null

)
