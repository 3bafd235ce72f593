/*
 * Declares the Retrofit calls for chat sessions under {integrationType}/{integrationId}/sessions:
 * create, read one, list all, fetch events and delete. Each call returns Response, so error
 * statuses come back as values, and callers check isSuccessful before reading the body. Each path
 * argument is percent-encoded into its own segment.
 */
package com.jaltatia.axp.client.sdk.openapi.api

import com.jaltatia.axp.client.sdk.messaging.model.Event
import com.jaltatia.axp.client.sdk.messaging.model.Session
import com.jaltatia.axp.client.sdk.messaging.model.SessionResponse
import com.squareup.moshi.Json
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface SessionsApi {
  /**
   * The Session body is serialized by the configured converter. The reply is a SessionResponse,
   * the same type getChatSession returns.
   */
  @POST("{integrationType}/{integrationId}/sessions")
  suspend fun createChatSession(
    @Path("integrationType") integrationType: String,
    @Path("integrationId") integrationId: String,
    @Body session: Session
  ): Response<SessionResponse>

  /**
   * A null reason leaves the query parameter off. Otherwise one of the enum constants is sent, and
   * the default sends USER_CLOSED.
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
  ): Response<SessionResponse>

  /**
   * A null lastEventId leaves the parameter off the URL.
   */
  @GET("{integrationType}/{integrationId}/sessions/{sessionId}/events")
  suspend fun getChatSessionEvents(
    @Path("integrationType") integrationType: String,
    @Path("integrationId") integrationId: String,
    @Path("sessionId") sessionId: String,
    @Query("lastEventId") lastEventId: String? = null
  ): Response<List<Event>>

  /**
   * Returns the Session request model, not SessionResponse like the other reads.
   */
  @GET("{integrationType}/{integrationId}/sessions")
  suspend fun listChatSessions(
    @Path("integrationType") integrationType: String,
    @Path("integrationId") integrationId: String
  ): Response<List<Session>>

  /**
   * Each constant carries the same text three ways: its name, its value and its Json name. It
   * reads the same whether sent by toString, by value or through Moshi.
   */
  enum class ReasonEndChatSession(val value: String) {

    @Json(name = "USER_CLOSED")
    USER_CLOSED("USER_CLOSED"),

    @Json(name = "USER_INACTIVE")
    USER_INACTIVE("USER_INACTIVE"),

    @Json(name = "UNKNOWN")
    UNKNOWN("UNKNOWN")
  }
}
