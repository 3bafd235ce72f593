/*
 * Describes a file to upload by name, type and size, as an object Moshi maps to JSON keys with the
 * same names.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GenerateUploadUrl(
    @Json(name = "attachmentName") val attachmentName: String,
    @Json(name = "attachmentType") val attachmentType: String,
    @Json(name = "attachmentSize") val attachmentSize: Long
)
