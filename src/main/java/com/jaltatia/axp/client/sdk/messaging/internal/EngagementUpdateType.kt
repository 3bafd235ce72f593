/*
 * Lists two kinds of participant change for an engagement.
 */
package com.jaltatia.axp.client.sdk.messaging.internal

internal enum class EngagementUpdateType {
    ADD_PARTICIPANT ,
    REMOVE_PARTICIPANT
}
