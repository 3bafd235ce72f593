/*
 * Declares a Retrofit suspend endpoint that pages through a conversation's messages for one
 * session. The Response wrapper hands non-2xx status codes back to the caller instead of throwing,
 * so callers must check isSuccessful.
 */
package com.jaltatia.axp.client.sdk.openapi.api

import com.jaltatia.axp.client.sdk.messaging.model.MessagesPage
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface ConversationsApi {
  @GET("{integrationType}/{integrationId}/conversations/{conversationId}/messages")
  suspend fun listConversationMessages(
    @Path("integrationType") integrationType: String,
    @Path("integrationId") integrationId: String,
    @Path("conversationId") conversationId: String,
    @Query("sessionId") sessionId: String,
    @Query("pageSize") pageSize: Int? = 10,
    @Query("pageNumber") pageNumber: Int? = 1,
    @Query("orderBy") orderBy: String? = "desc"
  ): Response<MessagesPage>
}
