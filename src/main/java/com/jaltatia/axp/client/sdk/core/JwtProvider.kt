/*
 * Supplies JWTs on demand; fetchJwt suspends and may return null.
 */
package com.jaltatia.axp.client.sdk.core

interface JwtProvider {
    suspend fun fetchJwt(): String?
}
