/*
 * Declares suspend operations to create, fetch, end and re-sync a user session, each wrapping its
 * outcome in an AxpResult.
 */
package com.jaltatia.axp.client.sdk.core.internal

import com.jaltatia.axp.client.sdk.core.AxpResult
import com.jaltatia.axp.client.sdk.core.api.SessionsApi

internal interface AxpSessionApi {

    /**
     * Both the display name and the parameters may be null.
     */
    suspend fun createSession(
        displayName: String?,
        sessionParameters: Map<String, String>?
    ): AxpResult<UserSessionForModules>

    suspend fun getSession(sessionId: String): AxpResult<UserSessionForModules>

    /**
     * Ending a session returns only success or failure, with no session payload.
     */
    suspend fun terminateSession(sessionId: String, reason: SessionsApi.ReasonEndChatSession): AxpResult<Unit>

    suspend fun reSyncSession(sessionId: String) : AxpResult<UserSessionForModules>
}
