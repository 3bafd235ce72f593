/*
 * Moshi adapter that stores LocalDate as an ISO-8601 year-month-day string with no time or offset.
 */
package com.jaltatia.axp.client.sdk.messaging.invoker.infrastructure

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.time.LocalDate
import java.time.format.DateTimeFormatter

class LocalDateAdapter {
    @ToJson
    fun toJson(value: LocalDate): String = DateTimeFormatter.ISO_LOCAL_DATE.format(value)

    /**
     * Text that does not match the format throws DateTimeParseException.
     */
    @FromJson
    fun fromJson(s: String): LocalDate = LocalDate.parse(s, DateTimeFormatter.ISO_LOCAL_DATE)
}
