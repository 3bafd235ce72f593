/*
 * Runs the SDK under Robolectric with an Android application context to check two things that
 * context enables. First, a session id is cached in the app's shared preferences and resumed after
 * the SDK is dropped without shutting down. Second, a user agent is built from the app label and
 * device. Each test configures against a local test back end. tearDown resets the SDK singleton
 * and stops that back end.
 */
package com.jaltatia.axp.client.sdk.core

import android.content.Context
import android.os.Build
import com.jaltatia.axp.client.sdk.INTEGRATION_ID
import com.jaltatia.axp.client.sdk.configure
import com.jaltatia.axp.client.sdk.core.internal.AxpClientSdkImpl
import com.jaltatia.axp.client.sdk.core.internal.AxpSdkConfigImpl
import com.jaltatia.axp.client.sdk.core.internal.defaultUserAgent
import com.jaltatia.axp.client.sdk.core.internal.sdk
import com.jaltatia.axp.client.sdk.messaging.messageArrivedFlow
import com.jaltatia.axp.client.sdk.messaging.sendMessage
import com.jaltatia.axp.client.sdk.resetSdk
import com.jaltatia.axp.client.sdk.startStandIn
import com.jaltatia.axp.client.sdk.within
import example.LoginJwtProvider
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AndroidContextTest {
    private val standIn = startStandIn(holdMillis = 300)
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is the preferences file the test reads back under the key "axp_session_id" to check
     * what the SDK cached.
     */
    private val cache = app.getSharedPreferences("axp_sdk_cache", Context.MODE_PRIVATE)

    @After
    fun tearDown() {
        resetSdk()
        standIn.stop()
    }

    private suspend fun open() = (AxpClientSdk.getDefaultConversation() as AxpSuccessResult).value

    @Test
    fun theCachedSessionIsResumedAfterARestart() = runBlocking {
        val config = mapOf<SdkConfigKey, Any>(SdkConfigKey.APPLICATION_CONTEXT to app)
        configure(standIn, "ann", config)
        val first = open()
        val sessionId = AxpClientSdk.userSession!!.sessionId
        assertEquals(sessionId, cache.getString("axp_session_id", null))
        first.sendMessage("before the restart")
        // The app restarts: its SDK goes without shutting down, the session stays on the back end.
        (sdk as AxpClientSdkImpl).coroutineScope.cancel()
        sdk = null
        configure(standIn, "ann", config)
        val resumed = open()
        // The resumed run must have the first run's session id and conversation id.
        assertEquals(listOf(sessionId, first.conversationId), listOf(AxpClientSdk.userSession!!.sessionId, resumed.conversationId))
        // UNDISPATCHED subscribes the collector before the send, so the agent's reply cannot slip
        // past it.
        val arrived = async(start = CoroutineStart.UNDISPATCHED) { resumed.messageArrivedFlow.first() }
        resumed.sendMessage("after the restart")
        standIn.agentJoin("Alice")
        standIn.agentSay("welcome back")
        assertEquals("welcome back", within { arrived.await() }.text)
        // Every message stored for the conversation, from both runs, carries one engagement id. So
        // the resumed session kept the engagement the first run began.
        assertEquals(1, standIn.messagesOf(first.conversationId).map { it["engagementId"] }.distinct().size)
        // A cached id the back end no longer knows gives a new session, whose id is kept.
        (sdk as AxpClientSdkImpl).coroutineScope.cancel()
        sdk = null
        // apply() updates the in-memory preferences at once, so the next configure reads
        // "forgotten" as the cached id.
        cache.edit().putString("axp_session_id", "forgotten").apply()
        configure(standIn, "ann", config)
        open()
        val newId = AxpClientSdk.userSession!!.sessionId
        assertNotEquals(sessionId, newId)
        assertEquals(newId, cache.getString("axp_session_id", null))
        AxpClientSdk.shutDown()
        // shutDown removes the cached id, so a later start has nothing to resume.
        assertNull(cache.getString("axp_session_id", null))
    }

    @Test
    fun theUserAgentComesFromTheApp() = runBlocking {
        configure(standIn, "bob", mapOf(SdkConfigKey.APPLICATION_CONTEXT to app))
        open()
        val label = app.packageManager.getApplicationLabel(app.applicationInfo)
        // lastUserAgent holds the header of the latest request the back end received, here one
        // sent while opening the conversation.
        assertEquals("$label (${Build.MODEL}; Android ${Build.VERSION.RELEASE}) AxpClientSdk/1.0", standIn.lastUserAgent)
        resetSdk()
        // An explicit USER_AGENT replaces the derived one even when a context is given.
        configure(standIn, "bob", mapOf(SdkConfigKey.APPLICATION_CONTEXT to app, SdkConfigKey.USER_AGENT to "Demo/3"))
        open()
        assertEquals("Demo/3", standIn.lastUserAgent)
        val notAContext = AxpSdkConfigImpl("host", INTEGRATION_ID, LoginJwtProvider("bob", INTEGRATION_ID),
            mapOf(SdkConfigKey.APPLICATION_CONTEXT to "not a context"), "key")
        // A context entry of the wrong type does not break the default. The agent falls back to
        // the bare SDK token.
        assertEquals("AxpClientSdk/1.0", notAContext.defaultUserAgent)
    }
}
