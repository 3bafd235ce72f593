/*
 * Models an action with a required type and optional text, payload, uri and iconUrl, all
 * defaulting to null and read by ActionJsonAdapter.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.net.URI

@JsonClass(generateAdapter = true)
data class Action(

    @Json(name = "type")
    val type: String,

    @Json(name = "text")
    val text: String? = null,

    @Json(name = "payload")
    val payload: String? = null,

    @Json(name = "uri")
    val uri: URI? = null,

    @Json(name = "iconUrl")
    val iconUrl: URI? = null
)
