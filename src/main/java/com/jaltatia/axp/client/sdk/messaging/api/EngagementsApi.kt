/*
 * Declares Retrofit suspend calls for engagements under one integration: creating, reading and
 * joining an engagement, listing and sending messages, and disconnecting. Every path starts with
 * the integration type and id, and all calls except create add an engagement id. Each call returns
 * the raw Response, so callers must check the status code and body themselves.
 */
package com.jaltatia.axp.client.sdk.messaging.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface EngagementsApi {
    /**
     * Posts the CreateEngagement body and returns an Engagement in the response body.
     */
    @POST("{integrationType}/{integrationId}/engagements")
    suspend fun createEngagement(
            @Path("integrationType") integrationType: String,
            @Path("integrationId") integrationId: String,
            @Body createEngagement: com.jaltatia.axp.client.sdk.messaging.model.CreateEngagement
    ): Response<com.jaltatia.axp.client.sdk.messaging.model.Engagement>

    /**
     * The ":disconnect" suffix is part of the path segment. Response<Unit> means only the status
     * code carries the outcome.
     */
    @POST("{integrationType}/{integrationId}/engagements/{engagementId}:disconnect")
    suspend fun disconnectEngagement(
            @Path("integrationType") integrationType: String,
            @Path("integrationId") integrationId: String,
            @Path("engagementId") engagementId: String,
            @Body disconnectEngagement: com.jaltatia.axp.client.sdk.messaging.model.DisconnectEngagement? = null
    ): Response<Unit>

    /**
     * Unlike create, reading an engagement requires sessionId as a query parameter.
     */
    @GET("{integrationType}/{integrationId}/engagements/{engagementId}")
    suspend fun getEngagement(
            @Path("integrationType") integrationType: String,
            @Path("integrationId") integrationId: String,
            @Path("engagementId") engagementId: String,
            @Query("sessionId") sessionId: String
    ): Response<com.jaltatia.axp.client.sdk.messaging.model.Engagement>

    /**
     * Uses the same ":verb" path style as disconnect, but returns an Engagement instead of an
     * empty body.
     */
    @POST("{integrationType}/{integrationId}/engagements/{engagementId}:join")
    suspend fun joinEngagement(
            @Path("integrationType") integrationType: String,
            @Path("integrationId") integrationId: String,
            @Path("engagementId") engagementId: String,
            @Body joinEngagement: com.jaltatia.axp.client.sdk.messaging.model.JoinEngagement? = null
    ): Response<com.jaltatia.axp.client.sdk.messaging.model.Engagement>

    /**
     * Lists messages for one dialog of the engagement. Both sessionId and dialogId are required,
     * while omitted paging arguments default to page 1 of size 10 with orderBy "desc".
     */
    @GET("{integrationType}/{integrationId}/engagements/{engagementId}/messages")
    suspend fun listMessages(
            @Path("integrationType") integrationType: String,
            @Path("integrationId") integrationId: String,
            @Path("engagementId") engagementId: String,
            @Query("sessionId") sessionId: String,
            @Query("dialogId") dialogId: String,
            @Query("pageSize") pageSize: Int?  = 10,
            @Query("pageNumber") pageNumber: Int?  = 1,
            @Query("orderBy") orderBy: String?  = "desc"
    ): Response<com.jaltatia.axp.client.sdk.messaging.model.MessagesPage>

    /**
     * Posts one SendMessage body and returns a MessageSent in the response, not a MessagesPage.
     */
    @POST("{integrationType}/{integrationId}/engagements/{engagementId}/messages")
    suspend fun sendMessage(
            @Path("integrationType") integrationType: String,
            @Path("integrationId") integrationId: String,
            @Path("engagementId") engagementId: String,
            @Body sendMessage: com.jaltatia.axp.client.sdk.messaging.model.SendMessage
    ): Response<com.jaltatia.axp.client.sdk.messaging.model.MessageSent>

}
