/*
 * Runs the messaging layer end to end against local test back ends. It covers sending, receiving
 * agent lines, following participants, paging history, living through an outage and not
 * dispatching an event twice. Agent actions are driven from the back end with agentJoin, agentSay,
 * agentLeave and end. The SDK side is observed through its flows, listeners and handler callbacks.
 * Most tests share one back end and reset the SDK singleton after each. The outage and slow-hold
 * tests start their own back ends and reset before stopping them.
 */
package com.jaltatia.axp.client.sdk.messaging

import com.jaltatia.axp.client.sdk.core.AxpFailureResult
import com.jaltatia.axp.client.sdk.core.AxpResult
import com.jaltatia.axp.client.sdk.core.EngagementNotFound
import com.jaltatia.axp.client.sdk.core.FieldChangedListener
import com.jaltatia.axp.client.sdk.core.NoSuchItemsExist
import com.jaltatia.axp.client.sdk.core.PageIterator
import com.jaltatia.axp.client.sdk.core.Participant
import com.jaltatia.axp.client.sdk.core.ParticipantType
import com.jaltatia.axp.client.sdk.core.internal.AxpChannel
import com.jaltatia.axp.client.sdk.handler
import com.jaltatia.axp.client.sdk.messaging.model.BodyElement
import com.jaltatia.axp.client.sdk.messaging.model.ElementText
import com.jaltatia.axp.client.sdk.messaging.model.SendMessage
import com.jaltatia.axp.client.sdk.openConversation
import com.jaltatia.axp.client.sdk.resetSdk
import com.jaltatia.axp.client.sdk.startStandIn
import com.jaltatia.axp.client.sdk.value
import com.jaltatia.axp.client.sdk.within
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import standin.ChatBackendStandIn

class MessagingJobsTest {
    companion object {
        // Held event requests end after 300 ms, so empty batches come often.
        private val standIn = startStandIn(holdMillis = 300)

        @JvmStatic
        @AfterClass
        fun stopStandIn() = standIn.stop()
    }

    @After
    fun tearDown() = resetSdk()

    @Test
    fun aTextStartsAnEngagementAndAnEndedEngagementIsReplaced() = runBlocking {
        val conversation = openConversation(standIn, "ann")
        val sent = conversation.sendMessage("hello").value()
        assertEquals(listOf("hello", "CUSTOMER", conversation.conversationId),
            listOf(sent.text, sent.senderParticipant.participantType.name, sent.conversationId))
        // Ending the engagement on the back end makes the next send start a new engagement rather
        // than fail.
        standIn.end()
        val again = CompletableFuture<AxpResult<Message>>()
        conversation.sendMessageAsync("again", null, handler(again))
        assertEquals("again", again.get(10, TimeUnit.SECONDS).value().text)
        val stored = standIn.messagesOf(conversation.conversationId)
        // Both messages are stored for the same conversation in send order, but under different
        // engagement ids.
        assertEquals(listOf(sent.messageId, again.get().value().messageId), stored.map { it["messageId"] })
        assertNotEquals(stored[0]["engagementId"], stored[1]["engagementId"])
    }

    @Test
    fun agentLinesArriveAndOwnMessagesAreDelivered() = runBlocking {
        val conversation = openConversation(standIn, "bea")
        // UNDISPATCHED subscribes both collectors before the send, so neither the delivery nor the
        // agent lines can be missed.
        val delivered = async(start = CoroutineStart.UNDISPATCHED) { conversation.messageDeliveredFlow.first() }
        val arrived = async(start = CoroutineStart.UNDISPATCHED) { conversation.messageArrivedFlow.take(2).toList() }
        val heard = LinkedBlockingQueue<Message>()
        val listener = FieldChangedListener<Message> { heard += it }
        // Listeners and flows both hear arrivals. The listener fills a blocking queue the test can
        // poll.
        conversation.addMessageArrivedListener(listener)
        val sent = conversation.sendMessage("hi").value()
        assertEquals(sent.messageId, within { delivered.await() }.messageId)
        standIn.agentJoin("Alice")
        standIn.agentSay("hello bea")
        // Off the test's thread: the flow's collectors run on it, and the listener hears after them.
        assertEquals("hello bea", withContext(Dispatchers.IO) { heard.poll(10, TimeUnit.SECONDS) }?.text)
        // After removal the listener hears nothing more: "bye" reaches the flow while the queue
        // stays empty.
        conversation.removeMessageArrivedListener(listener)
        standIn.agentSay("bye")
        assertEquals(listOf("hello bea", "bye"), within { arrived.await() }.map { it.text })
        assertTrue(heard.isEmpty())
    }

    @Test
    fun participantsFollowJoinsAndLeaves() = runBlocking {
        val conversation = openConversation(standIn, "cid")
        val changes = LinkedBlockingQueue<Set<Participant>>()
        conversation.addParticipantsChangedListener { changes += it }
        conversation.sendMessage("anyone?").value()
        // agentJoin returns the event it raised, and the agent's participant id is read from its
        // participant map.
        val agentId = (standIn.agentJoin("Alice")!!["participant"] as Map<*, *>)["participantId"] as String
        // participantsFlow emits whole sets. A set holding an agent means the join has been
        // applied before the lookups below.
        within { conversation.participantsFlow.first { set -> set.any { it.participantType == ParticipantType.AGENT } } }
        assertEquals(setOf(ParticipantType.CUSTOMER, ParticipantType.AGENT), conversation.participants(AxpChannel.MESSAGING).map { it.participantType }.toSet())
        assertEquals("Alice", conversation.getParticipantById(agentId)?.displayName)
        standIn.agentLeave()
        within { conversation.participantsFlow.first { set -> set.none { it.participantType == ParticipantType.AGENT } } }
        assertNull(conversation.getParticipantById(agentId))
        assertEquals(listOf(ParticipantType.CUSTOMER), conversation.participants.map { it.participantType })
        // The queued sets show the agent was present at some point between join and leave.
        assertTrue(changes.any { set -> set.any { it.participantId == agentId } })
        // Quiet held requests bring no change: the agent who left does not come back.
        within { while (changes.last().any { it.participantId == agentId }) delay(50) }
        // Once the last set no longer has the agent, the count must stay the same over 1.5 s of
        // held requests that return no events.
        val quiet = changes.size
        delay(1_500)
        assertEquals(quiet, changes.size)
    }

    @Test
    fun historyPagesBackThroughLinksAndForwardAgain() = runBlocking {
        val conversation = openConversation(standIn, "dee")
        val texts = (1..23).map { "line $it" }
        texts.forEach { conversation.sendMessage(it).value() }
        val newest = conversation.getMessages(5).value()
        // The returned pageSize is 10 although 5 was asked for.
        assertEquals(10, newest.pageSize)
        assertEquals(texts.takeLast(10).reversed(), newest.items.map { it.text })
        // The first page holds the newest ten, newest first. There is no newer page, so next fails
        // with NoSuchItemsExist.
        assertEquals(NoSuchItemsExist, (newest.next() as AxpFailureResult).error)
        val pages = mutableListOf(newest.items)
        // previous() moves the same iterator back through older pages. 23 lines give pages of 10,
        // 10 and 3, which flatten to every line newest first.
        while (newest.hasPrevious) pages += newest.previous().value().items
        assertEquals(texts.reversed(), pages.flatten().map { it.text })
        assertEquals(NoSuchItemsExist, (newest.previous() as AxpFailureResult).error)
        assertEquals(texts.subList(3, 13).reversed(), newest.next().value().items.map { it.text })
        val viaHandler = CompletableFuture<AxpResult<PageIterator<Message>>>()
        conversation.getMessagesAsync(50, handler(viaHandler))
        // 50 is more than the 23 lines, so one page holds them all.
        assertEquals(23, viaHandler.get(10, TimeUnit.SECONDS).value().items.size)
    }

    @Test
    fun theStreamFailsWhileTheBackEndIsDownAndRecovers() = runBlocking {
        // Starting and stopping a back end finds a free port, so two back ends can later listen on
        // the same port.
        val port = startStandIn().let { it.stop(); it.port }
        val first = ChatBackendStandIn(port, holdMillis = 300, out = {}).start()
        val conversation = openConversation(first, "eve")
        conversation.sendMessage("one").value()
        // Waits for CONNECTED first, so the failure seen next is caused by the stop.
        within { AxpMessaging.eventFlow.first { it.state == EventState.CONNECTED } }
        first.stop()
        within { AxpMessaging.eventFlow.first { it.state == EventState.FAILURE && it.reason == "SERVER_UNREACHABLE" } }
        // Sends while the back end is down fail with a result, not an exception.
        val file = File.createTempFile("photo", ".png").apply { deleteOnExit(); writeBytes(ByteArray(10)) }
        assertTrue(conversation.sendMessage("lost") is AxpFailureResult)
        assertTrue(conversation.sendMessage(AttachmentMessage(file, "lost")) is AxpFailureResult)
        // A new back end on the same port plays the return of the service. reconnect() is called,
        // and the test waits for CONNECTED before sending.
        val second = ChatBackendStandIn(port, holdMillis = 300, out = {}).start()
        try {
            AxpMessaging.reconnect()
            within { AxpMessaging.eventFlow.first { it.state == EventState.CONNECTED } }
            assertEquals("two", conversation.sendMessage("two").value().text)
        } finally {
            // This test's back ends are not the shared one, so the SDK is reset before the second
            // back end is stopped.
            resetSdk()
            second.stop()
        }
    }

    @Test
    fun eventsAlreadyDispatchedAreNeitherDispatchedNorAskedForAgain() = runBlocking {
        // Holds of one second make each empty event request last long enough to count requests
        // over a few seconds.
        val slow = ChatBackendStandIn(holdMillis = 1_000, out = {}).start()
        try {
            val conversation = openConversation(slow, "fay")
            val arrived = mutableListOf<String>()
            val collector = launch(start = CoroutineStart.UNDISPATCHED) { conversation.messageArrivedFlow.collect { arrived += it.text } }
            conversation.sendMessage("hi").value()
            slow.agentJoin("Alice")
            slow.agentSay("only once")
            within { while (arrived.isEmpty()) delay(50) }
            // A message that a re-sync has dispatched already then comes as the only event of a
            // batch: the cursor moves past it, so it is not asked for over and over.
            val receiver = AxpMessaging.chatSession!!.longPollingReceiver
            // Pausing the receiver lets the next agent line reach the back end unseen. Its id is
            // then added to dispatchedMessageIds, as a re-sync would do.
            receiver.pause()
            delay(1_500)
            val synced = slow.agentSay("synced")!!["message"] as Map<*, *>
            receiver.dispatchedMessageIds += synced["messageId"] as String
            val before = slow.eventRequests.get()
            // resume() is launched on the IO dispatcher and not awaited, so this coroutine goes on
            // to the wait.
            CoroutineScope(Dispatchers.IO).launch { receiver.resume() }
            delay(3_000)
            collector.cancel()
            // Only the first line reached the collector, and the message marked as dispatched was
            // dropped.
            assertEquals(listOf("only once"), arrived)
            // Over 3 s with 1 s holds, a few requests are expected. At most 5 shows the receiver
            // did not keep asking for "synced".
            assertTrue(slow.eventRequests.get() - before <= 5)
        } finally {
            resetSdk()
            slow.stop()
        }
    }

    @Test
    fun anUnknownEngagementIsEngagementNotFound() = runBlocking {
        openConversation(standIn, "gus")
        val session = AxpMessaging.chatSession!!
        val body = SendMessage("dialog", session.sessionId, BodyElement("text", ElementText("hi")))
        // invokeSendMessage returns a result. An engagement id the back end does not know comes
        // back as EngagementNotFound.
        assertEquals(AxpFailureResult<Any>(EngagementNotFound), session.axpMessagingApi.invokeSendMessage("no-such-engagement", body))
    }
}
