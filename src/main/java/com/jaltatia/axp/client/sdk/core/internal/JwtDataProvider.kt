/*
 * Lets an application supply parsed JWT data instead of a raw token.
 */
package com.jaltatia.axp.client.sdk.core.internal

import com.jaltatia.axp.client.sdk.core.JwtProvider

interface JwtDataProvider: JwtProvider {
    suspend fun fetchJwtData(): JwtData?
}
