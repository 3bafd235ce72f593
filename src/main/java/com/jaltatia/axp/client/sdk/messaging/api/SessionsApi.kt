/*
 * Declares Retrofit suspend calls that create, read, list and end chat sessions for an
 * integration, and that fetch a session's events. Calls after creation address one session by the
 * sessionId in their path. ReasonEndChatSession lists the reason values that ending a session can
 * send.
 */
package com.jaltatia.axp.client.sdk.messaging.api

import com.squareup.moshi.Json
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface SessionsApi {
    @POST("{integrationType}/{integrationId}/sessions")
    suspend fun createChatSession(
            @Path("integrationType") integrationType: String,
            @Path("integrationId") integrationId: String,
            @Body session: com.jaltatia.axp.client.sdk.messaging.model.Session
    ): Response<com.jaltatia.axp.client.sdk.messaging.model.SessionResponse>

    /**
     * Sends a DELETE with the reason as a query parameter, which defaults to USER_CLOSED. Retrofit
     * turns the enum into text with toString, which gives the constant name, and here that name
     * matches value.
     */
    @DELETE("{integrationType}/{integrationId}/sessions/{sessionId}")
    suspend fun endChatSession(
            @Path("integrationType") integrationType: String,
            @Path("integrationId") integrationId: String,
            @Path("sessionId") sessionId: String,
            @Query("reason") reason: ReasonEndChatSession? = ReasonEndChatSession.USER_CLOSED
    ): Response<Unit>

    @GET("{integrationType}/{integrationId}/sessions/{sessionId}")
    suspend fun getChatSession(
            @Path("integrationType") integrationType: String,
            @Path("integrationId") integrationId: String,
            @Path("sessionId") sessionId: String
    ): Response<com.jaltatia.axp.client.sdk.messaging.model.SessionResponse>

    /**
     * Returns the session's events as a list. A null lastEventId, the default, leaves that
     * parameter off the URL.
     */
    @GET("{integrationType}/{integrationId}/sessions/{sessionId}/events")
    suspend fun getChatSessionEvents(
            @Path("integrationType") integrationType: String,
            @Path("integrationId") integrationId: String,
            @Path("sessionId") sessionId: String,
            @Query("lastEventId") lastEventId: String? = null
    ): Response<List<com.jaltatia.axp.client.sdk.messaging.model.Event>>

    /**
     * Lists the integration's sessions as Session models, not as the SessionResponse type that
     * create and get return.
     */
    @GET("{integrationType}/{integrationId}/sessions")
    suspend fun listChatSessions(
            @Path("integrationType") integrationType: String,
            @Path("integrationId") integrationId: String
    ): Response<List<com.jaltatia.axp.client.sdk.messaging.model.Session>>

    enum class ReasonEndChatSession(val value: String) {
        @Json(name = "USER_CLOSED") USER_CLOSED("USER_CLOSED"),
        @Json(name = "USER_INACTIVE") USER_INACTIVE("USER_INACTIVE"),
        @Json(name = "UNKNOWN") UNKNOWN("UNKNOWN");
    }

}
