package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Both fields are optional; a missing key leaves its field null.
 */
@JsonClass(generateAdapter = true)
data class Location(
    @Json(name = "address") val address: String? = null,
    @Json(name = "name") val name: String? = null
)
