/*
 * Moshi adapter converting JSON timestamps to Instant and back. Strings are parsed with
 * spacesInstantFormatter, numbers are read as epoch milliseconds, and JSON null maps to null. An
 * empty string or an unparsable string yields null rather than an exception; only the unparsable
 * case is logged. Any other token type, such as an object or boolean, throws IllegalStateException
 * with the reader path. Output is always an ISO instant string in UTC, or JSON null for a null
 * value.
 */
package com.jaltatia.axp.client.sdk.util

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import java.time.Instant
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeFormatterBuilder
import java.time.format.DateTimeParseException
import java.time.ZoneOffset
import org.slf4j.LoggerFactory

class InstantAdapter : JsonAdapter<Instant>() {

    private val log by lazy { LoggerFactory.getLogger("InstantAdapter") }

    /**
     * Parse an Instant. If value is a String, parse with
     * DateTimeFormatter.ISO_INSTANT, parse with
     * DateTimeFormatter.ISO_LOCAL_DATE_TIME, or parse with
     * DateTimeFormatter.RFC_1123_DATE_TIME.
     * If value is an integer, parse with Instant.ofEpochMilli.
     */
    @Suppress("detekt:ThrowsCount")
    override fun fromJson(reader: JsonReader): Instant? = when (reader.peek()) {
        JsonReader.Token.STRING -> readDateFromString(reader)
        JsonReader.Token.NUMBER -> Instant.ofEpochMilli(reader.nextLong())
        JsonReader.Token.NULL -> reader.nextNull<Instant>()
        else -> error(
            "Expected a value but was ${reader.peek()} at path ${reader.path}"
        )
    }

    private fun readDateFromString(reader: JsonReader): Instant? {
        val dateString = reader.nextString()
        // An empty string counts as absent rather than as a parse failure, so it is not logged.
        if (dateString.isEmpty()) {
            return null
        }
        return try {
            // Support formats .SSSSSSSSS and .SS across all timestamp fields
            val zonedDateTime = ZonedDateTime.parse(
                dateString,
                spacesInstantFormatter
            )
            zonedDateTime.toInstant()
        } catch (dtpe: DateTimeParseException) {
            log.error("Failed to parse a timestamp: {}", dtpe.exceptionSummary)
            null
        }
    }

    override fun toJson(writer: JsonWriter, value: Instant?) {
        if (value == null) {
            writer.nullValue()
        } else {
            // ISO_INSTANT writes UTC with a trailing Z, so a value parsed from RFC 1123 or local
            // form is written back in ISO form.
            writer.value(DateTimeFormatter.ISO_INSTANT.format(value))
        }
    }
}

/**
 * Each section is optional, so whichever pattern matches the text is used; withZone(UTC) lets a
 * local date-time that has no offset still resolve to a ZonedDateTime at UTC.
 */
val spacesInstantFormatter: DateTimeFormatter = DateTimeFormatterBuilder().appendOptional(DateTimeFormatter.ISO_INSTANT)
    .appendOptional(DateTimeFormatter.ISO_LOCAL_DATE_TIME)
    .appendOptional(DateTimeFormatter.RFC_1123_DATE_TIME).toFormatter()
    .withZone(ZoneOffset.UTC)
