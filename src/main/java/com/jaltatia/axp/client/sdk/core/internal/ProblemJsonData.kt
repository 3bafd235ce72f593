/*
 * Moshi generates this error body's adapter; every field is non-null, so a missing key fails
 * parsing.
 */
package com.jaltatia.axp.client.sdk.core.internal

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProblemJsonData(
    val status: Int,
    val title: String,
    val detail: String,
    val type: String,
    val violations: Set<Violation>,
)
