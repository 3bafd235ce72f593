/*
 * Holds one field-level error entry of a Problem: the affected field, a message and a numeric
 * code, each optional and null by default.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass


@JsonClass(generateAdapter = true)
data class ProblemViolationsInner(

    @Json(name = "field")
    val field: kotlin.String? = null,

    @Json(name = "message")
    val message: kotlin.String? = null,

    @Json(name = "code")
    val code: kotlin.Int? = null

)
