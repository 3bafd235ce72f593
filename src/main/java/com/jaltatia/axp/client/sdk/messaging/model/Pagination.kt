/*
 * Holds an optional page number, page size and total, each defaulting to null when absent from
 * JSON.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Pagination(
    @Json(name = "pageNumber") val pageNumber: Int? = null,
    @Json(name = "pageSize") val pageSize: Int? = null,
    @Json(name = "total") val total: Int? = null,
)
