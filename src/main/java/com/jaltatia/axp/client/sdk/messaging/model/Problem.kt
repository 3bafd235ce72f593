package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.net.URI

/**
 * Error information
 * @param title Error title
 * @param status HTTP status code
 * @param detail Error description
 */


@JsonClass(generateAdapter = true)
data class Problem (

    @Json(name = "type")
    val type: java.net.URI? = URI.create("about:blank"),

    @Json(name = "title")
    val title: kotlin.String? = null,

    @Json(name = "status")
    val status: kotlin.Int? = null,

    @Json(name = "detail")
    val detail: kotlin.String? = null,

    @Json(name = "instance")
    val instance: java.net.URI? = null,

    @Json(name = "violations")
    val violations: kotlin.collections.List<ProblemViolationsInner>? = null

)
