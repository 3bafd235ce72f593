/*
 * Holds optional payload parts (attachment ids, a selected action, actions, items, coordinates and
 * a location), each defaulting to null, and Moshi maps each property to the JSON key of the same
 * name.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RichMediaPayload(
    @Json(name = "attachmentIds") val  attachmentIds : List<String>? = null,
    @Json(name = "selectedAction") val  selectedAction : Action? = null,
    @Json(name = "actions") val  actions : List<Action>? = null,
    @Json(name = "items") val  items : List<Item>? = null,
    @Json(name = "coordinates") val  coordinates : Coordinates? = null,
    @Json(name = "location") val  location : Location? = null,
)
