package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Links of a page; next is the URL of the following page, absent on the last one.
 */
@JsonClass(generateAdapter = true)
data class Links(
    @Json(name = "next") val next: String? = null
)
