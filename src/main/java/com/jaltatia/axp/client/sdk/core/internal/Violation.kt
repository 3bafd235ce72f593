/*
 * Carries one violation message and an optional field name, read through a Moshi-generated
 * adapter.
 */
package com.jaltatia.axp.client.sdk.core.internal

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Violation(val message: String, val field: String? = null)
