/*
 * Moshi model for a request to end a dialog within a session, with an optional reason that
 * defaults to null.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DisconnectEngagement(
    @Json(name = "dialogId") val dialogId: String,
    @Json(name = "sessionId") val sessionId: String,
    @Json(name = "reason") val reason: Reason? = null
) {
    @JsonClass(generateAdapter = false)
    enum class Reason constructor(val value: String) {
        @Json(name = "USER_CLOSED")
        USER_CLOSED("USER_CLOSED"),
        @Json(name = "USER_INACTIVE")
        USER_INACTIVE("USER_INACTIVE"),
        @Json(name = "SYSTEM_CLOSED")
        SYSTEM_CLOSED("SYSTEM_CLOSED");
    }
}
