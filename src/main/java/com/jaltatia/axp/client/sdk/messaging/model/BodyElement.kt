/*
 * Holds one message body element, made of a type string, its text and an optional rich media
 * payload, read through a generated Moshi adapter.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BodyElement(

@Json(name ="elementType")
val elementType: String,

@Json(name = "elementText")
val elementText: ElementText,

@Json(name ="richMediaPayload")
val richMediaPayload: RichMediaPayload? = null
)
