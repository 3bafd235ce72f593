/*
 * Moshi adapter that stores BigInteger as a decimal JSON string.
 */
package com.jaltatia.axp.client.sdk.messaging.invoker.infrastructure

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.math.BigInteger

class BigIntegerAdapter {
    @ToJson
    fun toJson(value: BigInteger): String = value.toString()

    /**
     * Non-numeric text throws NumberFormatException.
     */
    @FromJson
    fun fromJson(s: String): BigInteger = BigInteger(s)
}
