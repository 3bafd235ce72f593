package com.jaltatia.axp.client.sdk.core.api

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

/**
 * EngagementsApi
 */
interface EngagementsApi {

    /**
     * Create Engagement
     * Create a new engagement
     *
     * @param integrationType Unique identifier for application interface type
     * @param integrationId Unique identifier of the client application
     * @param createEngagement
     * @return [Engagement]
     */
    @POST("{integrationType}/{integrationId}/engagements")
    suspend fun createEngagement(@Path("integrationType") integrationType: kotlin.String, @Path("integrationId") integrationId: kotlin.String, @Body createEngagement: CreateEngagement): Response<Engagement>

    /**
     * Disconnect Engagement
     * Disconnects the given engagement
     *
     * @param integrationType Unique identifier for application interface type
     * @param integrationId Unique identifier of the client application
     * @param engagementId Unique identifier of the engagement
     * @param disconnectEngagement  (optional)
     * @return [Unit]
     */
    @POST("{integrationType}/{integrationId}/engagements/{engagementId}:disconnect")
    suspend fun disconnectEngagement(@Path("integrationType") integrationType: kotlin.String, @Path("integrationId") integrationId: kotlin.String, @Path("engagementId") engagementId: kotlin.String, @Body disconnectEngagement: DisconnectEngagement? = null): Response<Unit>

    /**
     * Get Engagement
     * Gets details of the given engagement
     *
     * @param integrationType Unique identifier for application interface type
     * @param integrationId Unique identifier of the client application
     * @param engagementId Unique identifier of the engagement
     * @param sessionId Unique identifier of the CHAT session
     * @return [Engagement]
     */
    @GET("{integrationType}/{integrationId}/engagements/{engagementId}")
    suspend fun getEngagement(@Path("integrationType") integrationType: kotlin.String, @Path("integrationId") integrationId: kotlin.String, @Path("engagementId") engagementId: kotlin.String, @Query("sessionId") sessionId: kotlin.String): Response<Engagement>

    /**
     * Join Engagement
     * Joins the given engagement
     *
     * @param integrationType Unique identifier for application interface type
     * @param integrationId Unique identifier of the client application
     * @param engagementId Unique identifier of the engagement
     * @param joinEngagement  (optional)
     * @return [Engagement]
     */
    @POST("{integrationType}/{integrationId}/engagements/{engagementId}:join")
    suspend fun joinEngagement(@Path("integrationType") integrationType: kotlin.String, @Path("integrationId") integrationId: kotlin.String, @Path("engagementId") engagementId: kotlin.String, @Body joinEngagement: JoinEngagement? = null): Response<Engagement>

    /**
     * List Engagement Messages
     * List of messages for the given engagement
     *
     * @param integrationType Unique identifier for application interface type
     * @param integrationId Unique identifier of the client application
     * @param engagementId Unique identifier of the engagement
     * @param sessionId Unique identifier of the CHAT session
     * @param dialogId Unique identifier of the chat dialog
     * @param pageSize Max number of items returned for a page. Default set to 10
     * @param pageNumber Page number of the response to be returned
     * @param orderBy Sort order based on time. Default is desc
     * @return [MessagesPage]
     */
    @GET("{integrationType}/{integrationId}/engagements/{engagementId}/messages")
    suspend fun listMessages(@Path("integrationType") integrationType: kotlin.String, @Path("integrationId") integrationId: kotlin.String, @Path("engagementId") engagementId: kotlin.String, @Query("sessionId") sessionId: kotlin.String, @Query("dialogId") dialogId: kotlin.String, @Query("pageSize") pageSize: kotlin.Int? = 10, @Query("pageNumber") pageNumber: kotlin.Int? = 1, @Query("orderBy") orderBy: kotlin.String? = "desc"): Response<MessagesPage>

    /**
     * Send Message
     * Sends message to the given engagement
     *
     * @param integrationType Unique identifier for application interface type
     * @param integrationId Unique identifier of the client application
     * @param engagementId Unique identifier of the engagement
     * @param sendMessage
     * @return [MessageSent]
     */
    @POST("{integrationType}/{integrationId}/engagements/{engagementId}/messages")
    suspend fun sendMessage(@Path("integrationType") integrationType: kotlin.String, @Path("integrationId") integrationId: kotlin.String, @Path("engagementId") engagementId: kotlin.String, @Body sendMessage: SendMessage): Response<MessageSent>

}
