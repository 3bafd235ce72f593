/*
 * Holds the uploaded media's id and name, both optional and defaulting to null when absent.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class UploadMediaResponse(@Json(name = "mediaId") val mediaId: String? = null,
    @Json(name = "mediaName") val mediaName: String? = null)
