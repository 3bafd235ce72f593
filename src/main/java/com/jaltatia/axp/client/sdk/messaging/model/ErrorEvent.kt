package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Represent error event payload data
 *
 * @param type event type of the error event.
 * @param title description of the error event.
 * @param detail detailed error message.
 */
@JsonClass(generateAdapter = true)
public data class ErrorEvent(
  @Json(name = "type") public val type: String,
  @Json(name = "title") public val title: String,
  @Json(name = "detail") public val detail: String? = null,
)
