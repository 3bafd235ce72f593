/*
 * Holds one dialog's identifier, status, participant list, and creation and last-update
 * timestamps. All five are non-null, and Moshi code generation provides DialogJsonAdapter for it.
 */
package com.jaltatia.axp.client.sdk.messaging.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.time.OffsetDateTime

@JsonClass(generateAdapter = true)
data class Dialog (
    @Json(name = "dialogId")
    val dialogId: String,
    @Json(name = "dialogStatus")
    val dialogStatus: DialogStatus,
    @Json(name = "participants")
    val participants: List<Participant>,
    @Json(name = "createdAt")
    val createdAt: OffsetDateTime,
    @Json(name = "lastUpdatedAt")
    val lastUpdatedAt: OffsetDateTime
)
