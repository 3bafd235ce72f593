/*
 * Moshi adapter that stores BigDecimal as a JSON string.
 */
package com.jaltatia.axp.client.sdk.messaging.invoker.infrastructure

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.math.BigDecimal

class BigDecimalAdapter {
    /**
     * Plain form, so 1E+3 is written as "1000".
     */
    @ToJson
    fun toJson(value: BigDecimal): String = value.toPlainString()

    @FromJson
    fun fromJson(s: String): BigDecimal = BigDecimal(s)
}
