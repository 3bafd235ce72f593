/*
 * Lists the three text formats, each with the string it is sent as, and converts between enum
 * values and arbitrary objects. encode yields that string only for a TextFormat, while decode
 * matches either by identity or by case-insensitive string form.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Locale

/**
 * Values: PLAINTEXT,HTML,MARKDOWN
 */

@JsonClass(generateAdapter = false)
enum class TextFormat(val value: kotlin.String) {
    @Json(name = "PLAINTEXT")
    PLAINTEXT("PLAINTEXT"),
    @Json(name = "HTML")
    HTML("HTML"),
    @Json(name = "MARKDOWN")
    MARKDOWN("MARKDOWN");

    override fun toString(): kotlin.String {
        return value
    }

    companion object {
        fun encode(data: Any?): kotlin.String? {
            return if (data is TextFormat) {
                data.toString()
            } else {
                null
            }
        }

        fun decode(data: Any?): TextFormat? {
            if (data != null) {
                val normalizedData = data.toString().lowercase(Locale.ROOT)
                for (entry in TextFormat.entries) {
                    // Example: "Html" lowercases to "html" and matches HTML. Null, unmatched text
                    // and objects whose string form matches no entry all give null.
                    if (data === entry || normalizedData == entry.toString().lowercase(Locale.ROOT)) {
                        return entry
                    }
                }
            }
            return null
        }
    }
}
