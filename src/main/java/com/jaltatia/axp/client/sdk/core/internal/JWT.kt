package com.jaltatia.axp.client.sdk.core.internal

import com.jaltatia.axp.client.sdk.util.decodeBase64Utf8String
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.time.Instant

/**
 * Null when decoding or JSON parsing yields null; a token is header.payload.signature, and fewer than two dot-separated segments throw
 * IndexOutOfBoundsException instead.
 */
fun parseJwtString(jwt: String): JwtData? {
    return getJsonPayload(jwt)?.let { decodedPayload ->
        getDecodedJwtPayload(decodedPayload)?.let { jsonPayload -> asJwtData(jsonPayload, jwt) }
    }
}

private fun getJsonPayload(jwt: String): String? {
    return jwt.split('.')[1]
        .decodeBase64Utf8String()
}

/**
 * exp is read as epoch seconds, so 3600 maps to one hour past the epoch.
 */
private fun asJwtData(payload: JwtPayload, jwt: String): JwtData =
    JwtData(
        jwt,
        Instant.ofEpochSecond(payload.expiration),
        payload.subject
    )

private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
private fun getDecodedJwtPayload(decodedJwtPayload: String): JwtPayload? =
    moshi.adapter(JwtPayload::class.java).fromJson(decodedJwtPayload)
