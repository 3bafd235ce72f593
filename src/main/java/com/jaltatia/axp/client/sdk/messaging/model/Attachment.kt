package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 *  Indicates the media file associated with a message.
 */
@JsonClass(generateAdapter = true)
data class Attachment(

    @Json(name ="attachmentId")
    val attachmentId: String,

    @Json(name ="name")
    val name: String,

    @Json(name ="size")
    val propertySize: Long,

    @Json(name ="contentType")
    val contentType: String,

    @Json(name ="url")
    val url: String,

    @Json(name ="contentId")
    val contentId: String? = null,

    @Json(name ="captionText")
    val captionText: String? = null,

    @Json(name ="thumbnailUrl")
    val thumbnailUrl: String? = null,

    @Json(name = "additionalProperties")
    val additionalProperties: Map<String, String>? = null
)
