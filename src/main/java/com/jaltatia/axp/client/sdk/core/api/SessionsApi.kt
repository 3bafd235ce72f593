package com.jaltatia.axp.client.sdk.core.api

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

/**
 * SessionsApi
 */
interface SessionsApi {

    /**
     * Create Chat Session
     * Creates a new chat session
     *
     * @param integrationType Unique identifier for application interface type
     * @param integrationId Unique identifier of the client application
     * @param session
     * @return [SessionResponse]
     */
    @POST("{integrationType}/{integrationId}/sessions")
    suspend fun createChatSession(@Path("integrationType") integrationType: kotlin.String, @Path("integrationId") integrationId: kotlin.String, @Body session: Session): Response<SessionResponse>

    /**
     * End Chat Session
     * Ends the given chat session
     *
     * @param integrationType Unique identifier for application interface type
     * @param integrationId Unique identifier of the client application
     * @param sessionId Unique identifier of the CHAT session
     * @param reason Reason for ending a session
     * @return [Unit]
     */
    @DELETE("{integrationType}/{integrationId}/sessions/{sessionId}")
    suspend fun endChatSession(@Path("integrationType") integrationType: kotlin.String, @Path("integrationId") integrationId: kotlin.String, @Path("sessionId") sessionId: kotlin.String, @Query("reason") reason: ReasonEndChatSession? = ReasonEndChatSession.USER_CLOSED): Response<Unit>

    /**
     * Get Chat Session
     * Gets details of a given chat session
     *
     * @param integrationType Unique identifier for application interface type
     * @param integrationId Unique identifier of the client application
     * @param sessionId Unique identifier of the CHAT session
     * @return [SessionResponse]
     */
    @GET("{integrationType}/{integrationId}/sessions/{sessionId}")
    suspend fun getChatSession(@Path("integrationType") integrationType: kotlin.String, @Path("integrationId") integrationId: kotlin.String, @Path("sessionId") sessionId: kotlin.String): Response<SessionResponse>

    /**
     * Get Chat Session Events
     * Gets events for the given chat session.
     *
     * @param integrationType Unique identifier for application interface type
     * @param integrationId Unique identifier of the client application
     * @param sessionId Unique identifier of the CHAT session
     * @param lastEventId Unique identifier of the last event
     * @return [kotlin.collections.List<Event>]
     */
    @GET("{integrationType}/{integrationId}/sessions/{sessionId}/events")
    suspend fun getChatSessionEvents(@Path("integrationType") integrationType: kotlin.String, @Path("integrationId") integrationId: kotlin.String, @Path("sessionId") sessionId: kotlin.String, @Query("lastEventId") lastEventId: kotlin.String? = null): Response<kotlin.collections.List<Event>>

    /**
     * List Chat Sessions
     * List of the current user's chat sessions
     *
     * @param integrationType Unique identifier for application interface type
     * @param integrationId Unique identifier of the client application
     * @return [kotlin.collections.List<Session>]
     */
    @GET("{integrationType}/{integrationId}/sessions")
    suspend fun listChatSessions(@Path("integrationType") integrationType: kotlin.String, @Path("integrationId") integrationId: kotlin.String): Response<kotlin.collections.List<Session>>

    /**
     * Reason for ending a chat session.
     * Values: USER_CLOSED, USER_INACTIVE, UNKNOWN
     */
    enum class ReasonEndChatSession(val value: kotlin.String) {
        // Each constant's name, its @Json name and its value are the same text, so the reason
        // query on endChatSession reads the same however Retrofit turns it into a string. A
        // registered string converter may use the @Json name or value, while the fallback
        // toString() gives the constant name. Changing one of the three without the others can
        // change the text sent, depending on which conversion is in use. endChatSession defaults
        // to USER_CLOSED. Passing null instead makes Retrofit leave the reason parameter out of
        // the URL, so the server gets no reason rather than UNKNOWN. The @Json names also apply
        // where Moshi reads or writes these values in a body.
        @Json(name = "USER_CLOSED") USER_CLOSED("USER_CLOSED"),
        @Json(name = "USER_INACTIVE") USER_INACTIVE("USER_INACTIVE"),
        @Json(name = "UNKNOWN") UNKNOWN("UNKNOWN");
    }

}
