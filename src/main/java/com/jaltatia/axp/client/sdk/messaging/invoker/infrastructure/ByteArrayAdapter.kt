/*
 * Moshi adapter that stores a ByteArray as a JSON string of the bytes decoded as UTF-8 text.
 */
package com.jaltatia.axp.client.sdk.messaging.invoker.infrastructure

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class ByteArrayAdapter {
    @ToJson
    fun toJson(value: ByteArray): String = String(value)

    @FromJson
    fun fromJson(s: String): ByteArray = s.toByteArray()
}
