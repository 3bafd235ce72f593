/*
 * Holds a titled entry with its Action list, plus an optional media URI and description that both
 * default to null when absent from JSON.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.net.URI

@JsonClass(generateAdapter = true)
data class Item(
    @Json(name = "title") val title: String,
    @Json(name = "actions") val actions: List<Action>,
    @Json(name = "mediaUrl") val mediaUrl: URI? = null,
    @Json(name = "description") val description: String? = null
)
