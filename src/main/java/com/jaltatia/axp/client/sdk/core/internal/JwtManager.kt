package com.jaltatia.axp.client.sdk.core.internal

/**
 * Maintains the current JWT(s) and retrieves a new one as necessary
 */
interface JwtManager {
    /**
     * Null when no token could be obtained.
     */
    suspend fun getToken() : String?
}
