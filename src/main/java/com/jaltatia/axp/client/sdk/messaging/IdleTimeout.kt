package com.jaltatia.axp.client.sdk.messaging

import java.time.OffsetDateTime

/**
 * Message received to notify the agent about expected session timeout
 */
public data class IdleTimeout(
    /**
     * Date of expected session expiration due to idle timeout
     */
    val date: OffsetDateTime,

    /**
     * Grace period for agent in which it is still possible to recover from expiration
     */
    val gracePeriod: Int
)
