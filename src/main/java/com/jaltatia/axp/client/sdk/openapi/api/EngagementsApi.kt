/*
 * Declares the Retrofit suspend endpoints for an engagement's lifecycle: create one, fetch or join
 * it by id, send and list its messages, and disconnect it. Every path starts with the integration
 * type and id. Calls after createEngagement therefore need that same pair plus an engagement id.
 * Each call returns a Response, which leaves status checks to the caller.
 */
package com.jaltatia.axp.client.sdk.openapi.api

import com.jaltatia.axp.client.sdk.messaging.model.CreateEngagement
import com.jaltatia.axp.client.sdk.messaging.model.DisconnectEngagement
import com.jaltatia.axp.client.sdk.messaging.model.Engagement
import com.jaltatia.axp.client.sdk.messaging.model.JoinEngagement
import com.jaltatia.axp.client.sdk.messaging.model.MessageSent
import com.jaltatia.axp.client.sdk.messaging.model.MessagesPage
import com.jaltatia.axp.client.sdk.messaging.model.SendMessage
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface EngagementsApi {
  @POST("{integrationType}/{integrationId}/engagements")
  suspend fun createEngagement(
    @Path("integrationType") integrationType: String,
    @Path("integrationId") integrationId: String,
    @Body createEngagement: CreateEngagement
  ): Response<Engagement>

  /**
   * The :disconnect suffix sits in the same path segment as engagementId, so the request targets
   * that engagement with an action rather than a nested resource. Because the result type is Unit,
   * any response body is ignored.
   */
  @POST("{integrationType}/{integrationId}/engagements/{engagementId}:disconnect")
  suspend fun disconnectEngagement(
    @Path("integrationType") integrationType: String,
    @Path("integrationId") integrationId: String,
    @Path("engagementId") engagementId: String,
    @Body disconnectEngagement: DisconnectEngagement
  ): Response<Unit>

  @GET("{integrationType}/{integrationId}/engagements/{engagementId}")
  suspend fun getEngagement(
    @Path("integrationType") integrationType: String,
    @Path("integrationId") integrationId: String,
    @Path("engagementId") engagementId: String,
    @Query("sessionId") sessionId: String
  ): Response<Engagement>

  @POST("{integrationType}/{integrationId}/engagements/{engagementId}:join")
  suspend fun joinEngagement(
    @Path("integrationType") integrationType: String,
    @Path("integrationId") integrationId: String,
    @Path("engagementId") engagementId: String,
    @Body joinEngagement: JoinEngagement
  ): Response<Engagement>

  /**
   * Unlike the conversation listing, this call also needs a dialogId. Passing null for a paging or
   * order argument makes Retrofit drop that query parameter, so the server's own default applies
   * instead of 10, 1 or desc.
   */
  @GET("{integrationType}/{integrationId}/engagements/{engagementId}/messages")
  suspend fun listMessages(
    @Path("integrationType") integrationType: String,
    @Path("integrationId") integrationId: String,
    @Path("engagementId") engagementId: String,
    @Query("sessionId") sessionId: String,
    @Query("dialogId") dialogId: String,
    @Query("pageSize") pageSize: Int? = 10,
    @Query("pageNumber") pageNumber: Int? = 1,
    @Query("orderBy") orderBy: String? = "desc"
  ): Response<MessagesPage>

  @POST("{integrationType}/{integrationId}/engagements/{engagementId}/messages")
  suspend fun sendMessage(
    @Path("integrationType") integrationType: String,
    @Path("integrationId") integrationId: String,
    @Path("engagementId") engagementId: String,
    @Body sendMessage: SendMessage
  ): Response<MessageSent>
}
