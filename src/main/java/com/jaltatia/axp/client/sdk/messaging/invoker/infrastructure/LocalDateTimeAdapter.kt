/*
 * Moshi adapter that stores LocalDateTime as an ISO-8601 date-time string without a zone or
 * offset.
 */
package com.jaltatia.axp.client.sdk.messaging.invoker.infrastructure

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

class LocalDateTimeAdapter {
    @ToJson
    fun toJson(value: LocalDateTime): String = DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(value)

    /**
     * Text with an offset suffix fails to parse and throws DateTimeParseException.
     */
    @FromJson
    fun fromJson(s: String): LocalDateTime = LocalDateTime.parse(s, DateTimeFormatter.ISO_LOCAL_DATE_TIME)
}
