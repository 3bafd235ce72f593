package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Both fields are required. The adapter rejects a payload that omits either key or holds null for
 * either one.
 */
@JsonClass(generateAdapter = true)
public data class UploadUrl(@Json(name = "attachmentId") val attachmentId: String,
    @Json(name = "presignedUrl") val presignedUrl: String)
