/*
 * Tests the SDK's core setup against a local test back end. Covered are the input checks in
 * configureSdk, opening and shutting down a session, defaults and clamping of config values, and
 * the mapping of HTTP failures to SDK errors. One back end serves the whole class. tearDown resets
 * the SDK singleton, so each test can configure again. Results come back as AxpResult values,
 * either directly from suspend calls or through ResponseHandler callbacks completed into futures.
 */
package com.jaltatia.axp.client.sdk.core

import com.jaltatia.axp.client.sdk.INTEGRATION_ID
import com.jaltatia.axp.client.sdk.configure
import com.jaltatia.axp.client.sdk.handler
import com.jaltatia.axp.client.sdk.core.internal.AxpClientSdkImpl
import com.jaltatia.axp.client.sdk.core.internal.AxpSdkConfigImpl
import com.jaltatia.axp.client.sdk.core.internal.asAxpResult
import com.jaltatia.axp.client.sdk.core.internal.asSdkError
import com.jaltatia.axp.client.sdk.core.internal.getHttpReadTimeout
import com.jaltatia.axp.client.sdk.core.internal.getIdleGraceTimeout
import com.jaltatia.axp.client.sdk.core.internal.getIdleTimeout
import com.jaltatia.axp.client.sdk.core.internal.getReconnectionTimeout
import com.jaltatia.axp.client.sdk.core.internal.getSessionReSyncTime
import com.jaltatia.axp.client.sdk.core.internal.sdk
import com.jaltatia.axp.client.sdk.resetSdk
import com.jaltatia.axp.client.sdk.startStandIn
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.MediaType.Companion.toMediaType
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Response

class CoreJobsTest {
    companion object {
        private val standIn = startStandIn()

        @JvmStatic
        @AfterClass
        fun stopStandIn() = standIn.stop()
    }

    @After
    fun tearDown() = resetSdk()

    @Test
    fun configureChecksItsInputAndKeepsTheConfig() {
        val provider = example.LoginJwtProvider("ann", INTEGRATION_ID)
        // A blank host and an integration id that is not a UUID both fail with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { AxpClientSdk.configureSdk(" ", "key", INTEGRATION_ID, provider) }
        assertThrows(IllegalArgumentException::class.java) { AxpClientSdk.configureSdk("na", "key", "not-a-uuid", provider) }
        // configureSdk rejects an IDLE_TIMEOUT of 5, and a RECONNECTION_TIMEOUT given as a String
        // rather than a number.
        assertThrows(InvalidConfigParameterException::class.java) {
            AxpClientSdk.configureSdk("na", "key", INTEGRATION_ID, provider, mapOf(SdkConfigKey.IDLE_TIMEOUT to 5))
        }
        assertThrows(InvalidConfigParameterException::class.java) {
            AxpClientSdk.configureSdk("na", "key", INTEGRATION_ID, provider, mapOf(SdkConfigKey.RECONNECTION_TIMEOUT to "300"))
        }
        // A region resolves to its fixed host name. The returned config is the same object
        // sdkConfig then exposes.
        val config = AxpClientSdk.configureSdk(AxpApiRegion.EUROPE, "key", INTEGRATION_ID, provider)
        assertEquals("eu.cc.avayacloud.com", (config as AxpSdkConfigImpl).hostname)
        assertSame(config, AxpClientSdk.sdkConfig)
        // resetSdk must come first so configureSdk can run again. A plain host string is kept as
        // given.
        resetSdk()
        assertEquals("chat.example.org", (AxpClientSdk.configureSdk("chat.example.org", "key", INTEGRATION_ID, provider) as AxpSdkConfigImpl).hostname)
    }

    @Test
    fun defaultConversationOpensASessionOnTheBackEnd() = runBlocking {
        // The display name and session parameters from the config both reach the user session.
        configure(standIn, "bob", mapOf(SdkConfigKey.DISPLAY_NAME to "Bob", SdkConfigKey.SESSION_PARAMETERS to mapOf("plan" to "gold")))
        val conversation = (AxpClientSdk.getDefaultConversation() as AxpSuccessResult).value
        assertEquals(standIn.conversationOf("bob"), conversation.conversationId)
        val session = AxpClientSdk.userSession!!
        assertEquals("Bob", session.displayName)
        assertEquals(mapOf("plan" to "gold"), session.sessionParameters)
        // The participant id the SDK holds matches the one the back end assigned to the session.
        assertEquals(session.participantId, standIn.session(session.sessionId)!!.participantId)
        // With no USER_AGENT key and no Android context, requests carry the bare SDK token.
        assertEquals("AxpClientSdk/1.0", standIn.lastUserAgent)
    }

    @Test
    fun shutDownEndsTheSessionAndAllowsANewConfiguration() {
        configure(standIn, "cid", mapOf(SdkConfigKey.USER_AGENT to "DemoApp/2"))
        val opened = CompletableFuture<AxpResult<Conversation>>()
        // The handler overload reports through ResponseHandler. The future lets the test block on
        // the result with a timeout.
        AxpClientSdk.getDefaultConversation(handler(opened))
        assertTrue(opened.get(10, TimeUnit.SECONDS) is AxpSuccessResult)
        assertEquals("DemoApp/2", standIn.lastUserAgent)
        val sessionId = AxpClientSdk.userSession!!.sessionId
        val closed = CompletableFuture<AxpResult<Unit>>()
        AxpClientSdk.shutDown(handler(closed))
        assertEquals(AxpSuccessResult(Unit), closed.get(10, TimeUnit.SECONDS))
        // After shutDown the back end no longer knows the session and sdkConfig is null. So
        // configure below succeeds without resetSdk.
        assertNull(standIn.session(sessionId))
        assertNull(AxpClientSdk.sdkConfig)
        configure(standIn, "cid")
    }

    @Test
    fun configValuesFallBackToDefaultsAndAreClamped() {
        val none: Map<SdkConfigKey, Any>? = null
        // A null map yields every default. The last getter returns a Long, so 30L must match in
        // type as well as value.
        assertEquals(listOf<Any>(900, 30, 300, 0, 30L), listOf(none.getIdleTimeout(), none.getIdleGraceTimeout(),
            none.getReconnectionTimeout(), none.getSessionReSyncTime(), none.getHttpReadTimeout()))
        // 0 passes through unchanged, and 5000 is capped at 3300. A re-sync time of 30 is raised
        // to 60.
        assertEquals(0, mapOf(SdkConfigKey.IDLE_TIMEOUT to 0).getIdleTimeout())
        assertEquals(3300, mapOf(SdkConfigKey.IDLE_TIMEOUT to 5000).getIdleTimeout())
        assertEquals(60, mapOf(SdkConfigKey.SESSION_RESYNC_TIME to 30).getSessionReSyncTime())
        // Types are strict: a Long where an Int is expected throws rather than being converted.
        assertThrows(InvalidConfigParameterException::class.java) { mapOf(SdkConfigKey.IDLE_TIMEOUT to 900L).getIdleTimeout() }
    }

    @Test
    fun aProviderWithoutATokenGetsUnauthorized() = runBlocking {
        AxpClientSdk.configureSdk(standIn.host, "key", INTEGRATION_ID, object : JwtProvider {
            override suspend fun fetchJwt(): String? = null
        })
        // A provider that returns no token makes opening fail with Unauthorized as a result, not
        // an exception.
        assertEquals(AxpFailureResult<Conversation>(Unauthorized), AxpClientSdk.getDefaultConversation())
    }

    @Test
    fun anUnknownSessionIsSessionNotFound() = runBlocking {
        configure(standIn, "dan")
        // A random UUID the back end never issued gives SessionNotFound when resumed.
        assertEquals(AxpFailureResult<Any>(SessionNotFound), (sdk as AxpClientSdkImpl).resumeUserSession(UUID.randomUUID().toString()))
        // A 404 page that is not JSON, as a gateway sends, is a failure too.
        val page = Response.error<Any>(404, "<html>Not Found</html>".toResponseBody("text/html".toMediaType()))
        // asAxpResult maps a 404 whose body is not JSON to UnknownError.
        assertEquals(AxpFailureResult<Any>(UnknownError), page.asAxpResult)
    }

    @Test
    fun aConstraintViolationProblemBecomesConstraintViolation() {
        val body = """{"status":400,"title":"Constraint Violation","detail":"bad","type":"about:blank",
            "violations":[{"field":"displayName","message":"too long"},{"message":"no sessionId"}]}"""
        val response = Response.error<Any>(400, body.toResponseBody("application/problem+json".toMediaType()))
        // Each violation becomes one string, in input order. It reads "field - message" when a
        // field is given, and the message alone otherwise.
        assertEquals(ConstraintViolation("displayName - too long", "no sessionId"), response.asSdkError)
        // A 400 body with no violations maps to BadRequest.
        assertEquals(BadRequest, Response.error<Any>(400, "{}".toResponseBody("application/json".toMediaType())).asSdkError)
    }
}
