/*
 * Holds a latitude and longitude pair, serialized by Moshi under the JSON keys lat and long.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Coordinates (
    @param:Json(name = "lat")
    val lat: Double,

    @param:Json(name ="long")
    val long: Double
)
