package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Values: CUSTOMER,AGENT,SUPERVISOR,SYSTEM,BOT
 */

@JsonClass(generateAdapter = false)
enum class ParticipantType(val value: String) {
    /**
     * Each JSON name equals the enum's value, so the wire form matches what toString() and
     * encode() produce.
     */
    @Json(name = "CUSTOMER")
    CUSTOMER("CUSTOMER"),
    @Json(name = "AGENT")
    AGENT("AGENT"),
    @Json(name = "SUPERVISOR")
    SUPERVISOR("SUPERVISOR"),
    @Json(name = "SYSTEM")
    SYSTEM("SYSTEM"),
    @Json(name = "BOT")
    BOT("BOT");

    /**
    * Override toString() to avoid using the enum variable name as the value, and instead use
    * the actual value defined in the API spec file.
    *
    * This solves a problem when the variable name and its value are different, and ensures that
    * the client sends the correct enum values to the server always.
    */
    override fun toString(): kotlin.String = value

    companion object {
        /**
        * Converts the provided [data] to a [String] on success, null otherwise.
        */
        fun encode(data: kotlin.Any?): kotlin.String? = if (data is ParticipantType) "$data" else null

        /**
        * Returns a valid [ParticipantType] for [data], null otherwise.
        */
        fun decode(data: kotlin.Any?): ParticipantType? {
            // A null input never matches; it returns null rather than throwing.
            if (data == null) {
                return null
            }
            val normalizedData = "$data".lowercase()
            // An existing instance matches by identity; anything else matches its value
            // case-insensitively, so "agent" or "Agent" decodes to AGENT.
            return values().firstOrNull { data === it || normalizedData == "$it".lowercase()}
        }
    }
}
