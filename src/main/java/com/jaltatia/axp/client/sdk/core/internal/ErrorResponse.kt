/*
 * Holds a problem response's type, title, status and detail, all required when parsed.
 */
package com.jaltatia.axp.client.sdk.core.internal

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ErrorResponse(
        val type: String,
        val title: String,
        val status: Int,
        val detail: String
)
