/*
 * Declares a Retrofit suspend call that reads one page of a conversation's messages, with the
 * session id sent as a query parameter.
 */
package com.jaltatia.axp.client.sdk.messaging.api

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface ConversationsApi {
    /**
     * Omitted paging arguments send pageSize 10, pageNumber 1 and orderBy "desc". An explicit null
     * leaves that query parameter off the URL.
     */
    @GET("{integrationType}/{integrationId}/conversations/{conversationId}/messages")
    suspend fun listConversationMessages(
            @Path("integrationType") integrationType: String,
            @Path("integrationId") integrationId: String,
            @Path("conversationId") conversationId: String,
            @Query("sessionId") sessionId: String,
            @Query("pageSize") pageSize: Int?  = 10,
            @Query("pageNumber") pageNumber: Int?  = 1,
            @Query("orderBy") orderBy: String?  = "desc"
    ): Response<com.jaltatia.axp.client.sdk.messaging.model.MessagesPage>

}
