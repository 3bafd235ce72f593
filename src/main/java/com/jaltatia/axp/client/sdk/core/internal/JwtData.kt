package com.jaltatia.axp.client.sdk.core.internal

import java.time.Instant

/**
 * Attributes sourced from a JWT or other means to authenticate client connections.
 *
 * @property token the JWT
 * @property userId accountId of the account for which the JWT was created
 */
data class JwtData(
    val token: String,
    val expires: Instant,
    val userId: String
) {
    /**
     * Strictly before now, so a token expiring exactly now still counts as valid.
     */
    val isExpired: Boolean
        get() = expires.isBefore(Instant.now())
}
