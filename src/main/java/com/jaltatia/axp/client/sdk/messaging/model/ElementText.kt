/*
 * Moshi model for a text element: required text and an optional format, null by default.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ElementText(
    @Json(name = "text") val text: String,
    @Json(name = "textFormat") val textFormat: TextFormat? = null
)
