/*
 * Describes a participant by a required id and type, plus an optional display name that defaults
 * to null.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Participant(
    @Json(name = "participantId") val participantId: String,
    @Json(name = "participantType") val participantType: ParticipantType,
    @Json(name = "displayName") val displayName: String? = null,
)
