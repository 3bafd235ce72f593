package com.jaltatia.axp.client.sdk.core.api

import com.jaltatia.axp.client.sdk.messaging.model.MessagesPage
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * ConversationsApi
 */
interface ConversationsApi {

    /**
     * List Conversation Messages
     * List of messages for the given conversation type and id
     *
     * @param integrationType Unique identifier for application interface type
     * @param integrationId Unique identifier of the client application
     * @param conversationId Unique identifier of the conversation
     * @param sessionId Unique identifier of the Conversation session
     * @param pageSize Max number of items returned for a page. Default set to 10
     * @param pageNumber Page number of the response to be returned
     * @param orderBy Sort order based on time. Default is desc
     * @return [MessagesPage]
     */
    @GET("{integrationType}/{integrationId}/conversations/{conversationId}/messages")
    suspend fun listConversationMessages(@Path("integrationType") integrationType: kotlin.String, @Path("integrationId") integrationId: kotlin.String, @Path("conversationId") conversationId: kotlin.String, @Query("sessionId") sessionId: kotlin.String, @Query("pageSize") pageSize: kotlin.Int? = 10, @Query("pageNumber") pageNumber: kotlin.Int? = 1, @Query("orderBy") orderBy: kotlin.String? = "desc"): Response<MessagesPage>

}
