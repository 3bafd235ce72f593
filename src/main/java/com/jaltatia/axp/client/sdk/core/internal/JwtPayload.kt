/*
 * Maps a JWT payload's sub and exp claims, with exp in epoch seconds, plus integrationId, for
 * Moshi decoding.
 */
package com.jaltatia.axp.client.sdk.core.internal

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class JwtPayload(@Json(name = "sub") val subject: String,
                      @Json(name = "exp") val expiration: Long,
                      val integrationId: String)
