/*
 * Tests how the SDK keeps chat going across idle timeouts, closed polling, periodic session resync
 * and expired sessions, and how it answers push notification lookups. All of these run against one
 * standIn server shared by the class, with resetSdk after each test. Flows are subscribed with
 * UNDISPATCHED launch or async before the step that makes them emit, so an early emission cannot
 * be missed. Waits go through within, and the tests give it larger figures where a configured
 * timer of 30 or 60 must run out.
 */
package com.jaltatia.axp.client.sdk.messaging

import com.jaltatia.axp.client.sdk.core.AxpClientSdk
import com.jaltatia.axp.client.sdk.core.AxpFailureResult
import com.jaltatia.axp.client.sdk.core.AxpResult
import com.jaltatia.axp.client.sdk.core.FieldChangedListener
import com.jaltatia.axp.client.sdk.core.ParticipantType
import com.jaltatia.axp.client.sdk.core.SdkConfigKey
import com.jaltatia.axp.client.sdk.core.SessionNotFound
import com.jaltatia.axp.client.sdk.core.internal.AxpClientSdkImpl
import com.jaltatia.axp.client.sdk.core.internal.sdk
import com.jaltatia.axp.client.sdk.configure
import com.jaltatia.axp.client.sdk.handler
import com.jaltatia.axp.client.sdk.messaging.internal.LongPollingState
import com.jaltatia.axp.client.sdk.messaging.internal.PollSessionCollector
import com.jaltatia.axp.client.sdk.openConversation
import com.jaltatia.axp.client.sdk.resetSdk
import com.jaltatia.axp.client.sdk.startStandIn
import com.jaltatia.axp.client.sdk.value
import com.jaltatia.axp.client.sdk.within
import java.time.OffsetDateTime
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class SessionLifecycleTest {
    companion object {
        private val standIn = startStandIn(holdMillis = 300)

        @JvmStatic
        @AfterClass
        fun stopStandIn() = standIn.stop()
    }

    @After
    fun tearDown() = resetSdk()

    @Test
    fun idleTimeoutGraceCloseAndThePeriodicResync() = runBlocking<Unit> {
        // IDLE_TIMEOUT 0 lets the idle timer end as soon as it starts; the grace of 30 and the
        // resync time of 60 are why later waits pass 40 and 70 to within.
        configure(standIn, "ida", mapOf(SdkConfigKey.IDLE_TIMEOUT to 0, SdkConfigKey.IDLE_SHUTDOWN_GRACE_TIMEOUT to 30,
            SdkConfigKey.SESSION_RESYNC_TIME to 60))
        // Nothing has been sent yet, and at this point resetIdleTimeout throws
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { AxpMessaging.resetIdleTimeout() }
        val conversation = AxpClientSdk.getDefaultConversation().value()
        val timeouts = mutableListOf<IdleTimeout>()
        // Timeouts are gathered twice, by this collector and by the listener, so the test can show
        // that both hear the same ones and that removing the listener silences only it.
        val collector = launch(start = CoroutineStart.UNDISPATCHED) { AxpMessaging.idleTimeoutFlow.collect { timeouts += it } }
        val heard = mutableListOf<IdleTimeout>()
        val listener = FieldChangedListener<IdleTimeout> { heard += it }
        AxpMessaging.addIdleTimeOutInvokedListener(listener)
        // Taken before the send, so each IdleTimeout date can be checked as not earlier than it.
        val started = OffsetDateTime.now()
        conversation.sendMessage("hello").value()
        // The engagement's idle timer fires at once; the send, in its grace period, runs it again.
        within { while (timeouts.isEmpty()) delay(50) }
        // Half a second more lets further timeouts of this round arrive before the counts are
        // compared.
        delay(500)
        AxpMessaging.removeIdleTimeOutInvokedListener(listener)
        val before = timeouts.size
        assertEquals(before, heard.size)
        // So does a reset during the grace period, now unheard by the removed listener.
        AxpMessaging.resetIdleTimeout()
        within { while (timeouts.size == before) delay(50) }
        collector.cancel()
        // Every timeout carries the grace of 30 configured above and a date no earlier than the
        // start of the test.
        assertTrue(timeouts.all { it.gracePeriod == 30 && !it.date.isBefore(started) })
        assertEquals(before, heard.size)
        // With no activity for the whole grace, the stream ends in CLOSED; 40 leaves room over the
        // 30 of grace.
        within(40) { AxpMessaging.eventFlow.first { it.state == EventState.CLOSED } }
        // A send reopens the stream and starts the idle timer again, whose grace closes it again.
        val again = async(start = CoroutineStart.UNDISPATCHED) { AxpMessaging.idleTimeoutFlow.first() }
        AxpMessaging.addIdleTimeOutInvokedListener(listener)
        conversation.sendMessage("again").value()
        // The send after CLOSED must bring the event stream back to CONNECTED before the timer
        // checks.
        within { AxpMessaging.eventFlow.first { it.state == EventState.CONNECTED } }
        assertEquals(30, within { again.await() }.gracePeriod)
        within { while (heard.size == before) delay(50) }
        AxpMessaging.removeIdleTimeOutInvokedListener(listener)
        within(40) { AxpMessaging.eventFlow.first { it.state == EventState.CLOSED } }
        // While polling is closed, the session is re-synced each SESSION_RESYNC_TIME: a session
        // the back end forgot is replaced.
        val oldSession = standIn.expire()!!.id
        // Nothing calls the SDK after expire, so the new session id can only come from the
        // periodic resync; 70 covers one period of 60 while polling is closed.
        val changed = within(70) { AxpClientSdk.sessionChangedFlow.first() }
        assertNotEquals(oldSession, changed)
        assertEquals(changed, AxpClientSdk.userSession!!.sessionId)
        // A send in the replacement session works and brings polling back.
        assertEquals("later", conversation.sendMessage("later").value().text)
        within { AxpMessaging.eventFlow.first { it.state == EventState.CONNECTED } }
        // Once polling runs again, the CLOSED state collected before it re-syncs no more.
        within { PollSessionCollector(AxpMessaging.chatSession!!).emit(LongPollingState.CLOSED) }
    }

    @Test
    fun anExpiredSessionIsFoundGoneAndChatGoesOnInANewOne() = runBlocking<Unit> {
        val conversation = openConversation(standIn, "rex")
        conversation.sendMessage("before").value()
        // Subscribed before expire, so the change is caught whenever the SDK notices it.
        val changed = async(start = CoroutineStart.UNDISPATCHED) { AxpClientSdk.sessionChangedFlow.first() }
        val heard = mutableListOf<String>()
        AxpClientSdk.addOnSessionChangedListener { heard += it }
        // No SDK call follows, so the SDK must find the session gone by itself.
        val oldSession = standIn.expire()!!.id
        val newSession = within { changed.await() }
        assertNotEquals(oldSession, newSession)
        // The listener list is polled until it fills, then must hold only the new id: one change,
        // heard once.
        within { while (heard.isEmpty()) delay(50) }
        assertEquals(listOf(newSession), heard)
        // The new session belongs to the same conversation on the server, so the existing
        // conversation object keeps working.
        assertEquals(listOf(newSession, conversation.conversationId),
            listOf(AxpClientSdk.userSession!!.sessionId, standIn.session(newSession)!!.conversationId))
        // Subscribed before the agent speaks; the agent's line must arrive through the
        // conversation in the new session.
        val arrived = async(start = CoroutineStart.UNDISPATCHED) { conversation.messageArrivedFlow.first() }
        assertEquals("after", conversation.sendMessage("after").value().text)
        standIn.agentJoin("Alice")
        standIn.agentSay("still here")
        assertEquals("still here", within { arrived.await() }.text)
    }

    @Test
    fun onlyAMissingSessionIsReplacedOnResync() = runBlocking<Unit> {
        // A server of this test's own, since it is stopped below while the shared one must keep
        // running.
        val own = startStandIn(holdMillis = 300)
        openConversation(own, "sam")
        // The cast reaches reSyncSession on the implementation, so each resync here runs at once
        // instead of on the timer.
        val impl = sdk as AxpClientSdkImpl
        val id = AxpClientSdk.userSession!!.sessionId
        // A session the back end still has is kept with the same id, while after expire the resync
        // creates a new one.
        assertEquals(id, impl.reSyncSession().value().sessionId)
        own.expire()
        val replaced = impl.reSyncSession().value().sessionId
        assertNotEquals(id, replaced)
        // A back end out of reach is no reason for a new session.
        own.stop()
        assertTrue(impl.reSyncSession() is AxpFailureResult)
        // The failed resync leaves the replaced session in place.
        assertEquals(replaced, AxpClientSdk.userSession!!.sessionId)
    }

    @Test
    fun notificationDataComesFromEventsOrFromHistory() = runBlocking<Unit> {
        val conversation = openConversation(standIn, "nia", mapOf(SdkConfigKey.PUSH_CONFIG_ID to "0f8fad5b-d9cb-469f-a165-70867728950e"))
        val session = AxpClientSdk.userSession!!.sessionId
        conversation.sendMessage("hi").value()
        standIn.agentJoin("Alice")!!
        // Builds the payload a push for an event would carry: the event's id and date with this
        // conversation and session; a date can be given to make the payload older.
        fun payload(event: Map<String, Any?>, date: OffsetDateTime = OffsetDateTime.parse(event["eventDate"] as String)) =
            NotificationPayload(date, event["eventId"] as String, conversation.conversationId, session)
        // The app's stream shows the agent's line and asks again, so no event is left unread:
        // the push for that line is answered from the history.
        val shown = async(start = CoroutineStart.UNDISPATCHED) { conversation.messageArrivedFlow.first() }
        val said = standIn.agentSay("a reply")!!
        assertEquals("a reply", within { shown.await() }.text)
        // Waits until the server's readUpTo for the session is the agent's event, so the lookup
        // below runs with no unread event.
        within { while (standIn.session(session)!!.readUpTo != said["eventId"]) delay(20) }
        // single: the lookup gives exactly one notification, the agent's line with the agent's
        // display name.
        val message = AxpMessaging.getNotificationData(payload(said)).value().single()
        assertEquals(listOf(NotificationType.MESSAGE_ARRIVED, "a reply", "Alice"),
            listOf(message.type, message.message?.text, message.participant?.displayName))
        val future = CompletableFuture<AxpResult<List<NotificationResult>>>()
        AxpMessaging.getNotificationDataAsync(payload(said), handler(future))
        // The callback form gives the same answer within ten seconds.
        assertEquals(listOf("a reply"), future.get(10, TimeUnit.SECONDS).value().map { it.message?.text })
        // A random session id gives a failure result holding SessionNotFound, compared by equals.
        assertEquals(AxpFailureResult<Any>(SessionNotFound),
            AxpMessaging.getNotificationData(payload(said).copy(sessionId = UUID.randomUUID().toString())))
        // An old payload is answered from the history: the agent's messages since then.
        val old = payload(said, OffsetDateTime.now().minusMinutes(6))
        // Only the date changes; the answer holds the agent's line as an AGENT message.
        assertEquals(listOf("a reply" to ParticipantType.AGENT),
            AxpMessaging.getNotificationData(old).value().map { it.message!!.text to it.participant!!.participantType })
        // The customer's own line is not among the results.
        assertTrue(AxpMessaging.getNotificationData(old).value().none { it.message!!.text == "hi" })
        // With the app's stream paused, newer events stay unread and come from the event feed: the
        // payload's own event alone, then from the cache.
        AxpMessaging.chatSession!!.longPollingReceiver.pause()
        // With polling paused, the join and leave below stay unread by the app.
        val joined = standIn.agentJoin("Bob")!!
        val left = standIn.agentLeave()!!
        // Each lookup gives one notification of the payload's own event: a join comes back as
        // PARTICIPANT_ADDED, a leave as PARTICIPANT_REMOVED.
        assertEquals(listOf(NotificationType.PARTICIPANT_ADDED), AxpMessaging.getNotificationData(payload(joined)).value().map { it.type })
        assertEquals(listOf(NotificationType.PARTICIPANT_REMOVED), AxpMessaging.getNotificationData(payload(left)).value().map { it.type })
        // A payload whose event is not among the newer events gives those events.
        val gone = standIn.agentLeave()!!
        // Same conversation and session, but an id no event has and the date of the latest leave.
        val unknown = payload(joined).copy(eventId = "not-an-event", eventDate = OffsetDateTime.parse(gone["eventDate"] as String))
        assertEquals(listOf(NotificationType.PARTICIPANT_REMOVED), AxpMessaging.getNotificationData(unknown).value().map { it.type })
    }
}
