/*
 * Holds one session record exchanged as JSON, where only clientType is required and every other
 * field defaults to null; @JsonClass asks Moshi code generation for an adapter such as
 * SessionJsonAdapter.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.time.OffsetDateTime

@JsonClass(generateAdapter = true)
data class Session(
  @Json(name = "clientType") val clientType: String,
  @Json(name = "displayName") val displayName: String? = null,
  @Json(name = "sessionParameters") val sessionParameters: Map<String, String>? = null,
  @Json(name = "sessionId") val sessionId: String? = null,
  @Json(name = "participantId") val participantId: String? = null,
  @Json(name = "notificationParams") val notificationParams: NotificationParams? = null,
  @Json(name = "createdAt") val createdAt: OffsetDateTime? = null
)
