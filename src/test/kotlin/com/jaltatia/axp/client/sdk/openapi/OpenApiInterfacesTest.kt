/*
 * Calls the generated Retrofit interfaces straight against a standIn server started here, without
 * the SDK layer. It takes one session through its life: create, read and list it; create, join and
 * message an engagement; read messages and events; upload and fetch a file by signed URL; then
 * disconnect and end. One OkHttp interceptor adds the bearer JWT and the appkey header to every
 * request. Bodies go through Serializer.moshi, so the models are tested as the SDK reads and
 * writes them.
 */
package com.jaltatia.axp.client.sdk.openapi

import com.jaltatia.axp.client.sdk.APP_KEY
import com.jaltatia.axp.client.sdk.INTEGRATION_ID
import com.jaltatia.axp.client.sdk.messaging.invoker.infrastructure.Serializer
import com.jaltatia.axp.client.sdk.messaging.model.BodyElement
import com.jaltatia.axp.client.sdk.messaging.model.CreateEngagement
import com.jaltatia.axp.client.sdk.messaging.model.DialogStatus
import com.jaltatia.axp.client.sdk.messaging.model.DisconnectEngagement
import com.jaltatia.axp.client.sdk.messaging.model.ElementText
import com.jaltatia.axp.client.sdk.messaging.model.Event
import com.jaltatia.axp.client.sdk.messaging.model.GenerateUploadUrl
import com.jaltatia.axp.client.sdk.messaging.model.JoinEngagement
import com.jaltatia.axp.client.sdk.messaging.model.SendMessage
import com.jaltatia.axp.client.sdk.messaging.model.Session
import com.jaltatia.axp.client.sdk.openapi.api.ConversationsApi
import com.jaltatia.axp.client.sdk.openapi.api.EngagementsApi
import com.jaltatia.axp.client.sdk.openapi.api.PresignedURLApi
import com.jaltatia.axp.client.sdk.openapi.api.SessionsApi
import com.jaltatia.axp.client.sdk.openapi.media.api.MediaApi
import com.jaltatia.axp.client.sdk.startStandIn
import example.LoginJwtProvider
import java.net.URI
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class OpenApiInterfacesTest {
    @Test
    fun eachInterfaceWorksAgainstTheBackEnd() = runBlocking {
        val standIn = startStandIn(holdMillis = 300)
        val token = LoginJwtProvider("oli", INTEGRATION_ID).fetchJwt()
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer $token").header("appkey", APP_KEY).build())
        }.build()
        // Retrofit needs a base URL ending in a slash; the chat API sits under its versioned
        // prefix and the media API at the root, both with the same client and converter.
        fun retrofit(path: String) = Retrofit.Builder().baseUrl("https://${standIn.host}$path").client(client)
            .addConverterFactory(MoshiConverterFactory.create(Serializer.moshi)).build()
        val api = retrofit("/sdk/digital/chat/v1/")
        val sessions = api.create(SessionsApi::class.java)
        val engagements = api.create(EngagementsApi::class.java)
        // Passed as the first argument of every chat call.
        val type = "messaging-integrations"

        val session = sessions.createChatSession(type, INTEGRATION_ID, Session("MOBILE", displayName = "Oli")).body()!!
        val sessionId = session.sessionId!!
        assertEquals(listOf(sessionId, "Oli"), sessions.getChatSession(type, INTEGRATION_ID, sessionId).body()!!.let { listOf(it.sessionId, it.displayName) })
        // The listing holds only this session, the one made for this token's user.
        assertEquals(listOf(sessionId), sessions.listChatSessions(type, INTEGRATION_ID).body()!!.map { it.sessionId })

        val created = engagements.createEngagement(type, INTEGRATION_ID, CreateEngagement(sessionId, mapOf("topic" to "api"))).body()!!
        val engagementId = created.engagementId
        // A new engagement has exactly one dialog, whose id the join, send and list calls need.
        val dialogId = created.dialogs!!.single().dialogId
        assertEquals(mapOf("topic" to "api"), engagements.getEngagement(type, INTEGRATION_ID, engagementId, sessionId).body()!!.engagementParameters)
        val joined = engagements.joinEngagement(type, INTEGRATION_ID, engagementId, JoinEngagement(dialogId, sessionId)).body()!!
        assertEquals(DialogStatus.ACTIVE, joined.dialogs!!.single().dialogStatus)
        val sent = engagements.sendMessage(type, INTEGRATION_ID, engagementId, SendMessage(dialogId, sessionId, BodyElement("text", ElementText("via api")))).body()!!
        assertEquals(listOf(sent.messageId), engagements.listMessages(type, INTEGRATION_ID, engagementId, sessionId, dialogId).body()!!.messages!!.map { it.messageId })
        val conversationId = session.conversations!!.single().conversationId
        assertEquals(listOf("via api"), api.create(ConversationsApi::class.java)
            .listConversationMessages(type, INTEGRATION_ID, conversationId, sessionId).body()!!.messages!!.map { it.body.elementText.text })
        // Three events in order: the join adds none, since the session's customer was already
        // added when the engagement was created.
        assertEquals(listOf(Event.EventType.ENGAGEMENT_CREATED, Event.EventType.PARTICIPANT_ADDED, Event.EventType.MESSAGE),
            sessions.getChatSessionEvents(type, INTEGRATION_ID, sessionId).body()!!.map { it.eventType })

        val upload = api.create(PresignedURLApi::class.java).generateUploadUrl(type, INTEGRATION_ID, engagementId,
            GenerateUploadUrl("note.txt", "text/plain", 5)).body()!!
        val url = URI(upload.presignedUrl)
        // Splits the signed URL's query into ttl and signature, which the media calls take as
        // separate arguments; the values are used as they stand, without URL decoding.
        val query = url.query.split("&").associate { it.substringBefore("=") to it.substringAfter("=") }
        val media = retrofit("/").create(MediaApi::class.java)
        // The media id is the last segment of the signed URL's path.
        val mediaId = url.path.substringAfterLast("/")
        // The file goes up as the form part mediaFile, with its name and content type.
        val part = MultipartBody.Part.createFormData("mediaFile", "note.txt", "hello".toByteArray().toRequestBody("text/plain".toMediaType()))
        assertEquals(mediaId, media.uploadSignedMedia(mediaId, query.getValue("ttl").toLong(), query.getValue("signature"), part).body()!!.mediaId)
        assertArrayEquals("hello".toByteArray(), media.getSignedMedia(mediaId, query.getValue("ttl").toLong(), query.getValue("signature")).body()!!.bytes())

        // Disconnect and end answer 204 with no body, so only the code is checked; the engagement
        // can still be read, its dialog now TERMINATED.
        assertEquals(204, engagements.disconnectEngagement(type, INTEGRATION_ID, engagementId, DisconnectEngagement(dialogId, sessionId)).code())
        assertEquals(DialogStatus.TERMINATED, engagements.getEngagement(type, INTEGRATION_ID, engagementId, sessionId).body()!!.dialogs!!.single().dialogStatus)
        assertEquals(204, sessions.endChatSession(type, INTEGRATION_ID, sessionId).code())
        // An ended session is gone: reading it gives 404.
        assertEquals(404, sessions.getChatSession(type, INTEGRATION_ID, sessionId).code())
        standIn.stop()
    }
}
