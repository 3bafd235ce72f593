/*
 * Holds one shared Moshi builder that registers adapters for date-times, dates, UUID, byte arrays,
 * URI and big numbers.
 */
package com.jaltatia.axp.client.sdk.messaging.invoker.infrastructure

import com.squareup.moshi.Moshi

object Serializer {
    @JvmStatic
    val moshiBuilder: Moshi.Builder = Moshi.Builder()
        .add(OffsetDateTimeAdapter())
        .add(LocalDateTimeAdapter())
        .add(LocalDateAdapter())
        .add(UUIDAdapter())
        .add(ByteArrayAdapter())
        .add(URIAdapter())
        .add(BigDecimalAdapter())
        .add(BigIntegerAdapter())

    /**
     * Built on first access, so later changes to moshiBuilder do not reach this instance.
     */
    @JvmStatic
    val moshi: Moshi by lazy { moshiBuilder.build() }
}
