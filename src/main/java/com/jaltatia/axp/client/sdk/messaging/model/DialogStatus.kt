/*
 * Defines the four dialog states. Each is serialized as its own upper-case name through the @Json
 * annotations, and toString prints the same name.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Overall status of the dialog.
 *
 * Values: PENDING,ACTIVE,TERMINATING,TERMINATED
 */

@JsonClass(generateAdapter = false)
  enum class DialogStatus(val value: String) {
    @Json(name = "PENDING") PENDING ("PENDING"),
    @Json(name = "ACTIVE") ACTIVE ("ACTIVE"),
    @Json(name = "TERMINATING") TERMINATING ("TERMINATING"),
    @Json(name = "TERMINATED") TERMINATED ("TERMINATED");

    override fun toString(): String = value
    
        companion object {
            fun encode(data : Any?): String? {
                return if (data is DialogStatus) data.toString() else null
            }
            /**
             * Matches case-insensitively by lowercasing both sides, so "active" gives ACTIVE. Null
             * or an unknown string gives null, just as encode returns null for anything that is
             * not a DialogStatus.
             */
            fun decode(data : Any?) = when {
                data != null -> data.toString().lowercase().let { searchedValue ->
                    DialogStatus.values().firstOrNull {
                        searchedValue == it.toString().lowercase()
                    }
                }
                else -> null
            }
        }
}
