/*
 * Checks that each kind of message body a Conversation sends comes back the same from the send
 * call, the delivery flow and the history. It also checks that attachments upload and download
 * byte for byte, and that bodies and context parameters reject bad values. One standIn server
 * serves the whole class and is stopped after the last test, and resetSdk runs after each test.
 * The shape helper turns a Message into a plain list, so whole lists of messages compare in one
 * assertEquals.
 */
package com.jaltatia.axp.client.sdk.messaging

import com.jaltatia.axp.client.sdk.core.AxpResult
import com.jaltatia.axp.client.sdk.handler
import com.jaltatia.axp.client.sdk.openConversation
import com.jaltatia.axp.client.sdk.resetSdk
import com.jaltatia.axp.client.sdk.startStandIn
import com.jaltatia.axp.client.sdk.value
import com.jaltatia.axp.client.sdk.within
import java.io.File
import java.io.RandomAccessFile
import java.net.URI
import java.net.URL
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class RichMessagesTest {
    companion object {
        private val standIn = startStandIn(holdMillis = 300)

        @JvmStatic
        @AfterClass
        fun stopStandIn() = standIn.stop()
    }

    @get:Rule
    val folder = TemporaryFolder()

    @After
    fun tearDown() = resetSdk()

    /** What a message shows of its body: type, text, selected action, coordinates, location and parent. */
    private fun Message.shape() = listOf(type, text, richMediaPayload?.selectedAction?.let { listOf(it.type, it.text, it.payload, it.iconUrl) },
        richMediaPayload?.coordinates?.let { it.lat to it.long }, richMediaPayload?.location?.let { it.address to it.name }, parentMessageId)

    @Test
    fun richBodiesTravelAndComeBackInAnswersEventsAndHistory() = runBlocking {
        val conversation = openConversation(standIn, "ria")
        // Started UNDISPATCHED, the collector is subscribed to messageDeliveredFlow before the
        // first send, so no delivery is missed; take(4) ends it after the four messages sent
        // below.
        val delivered = async(start = CoroutineStart.UNDISPATCHED) { conversation.messageDeliveredFlow.take(4).toList() }
        val first = conversation.sendMessage(TextMessage("plain")).value()
        val bodies = listOf(PostbackMessage("Yes", "answer=yes"), ReplyMessage("Blue", "colour=blue", URI("https://example.org/blue.png")),
            LocationMessage(48.2, 16.37, "Ring 1, Vienna", "Office"))
        // The text goes through the suspending sendMessage and the three rich bodies through the
        // callback form, each passing first.messageId as parent; future.get waits at most ten
        // seconds for each callback.
        val sent = listOf(first) + bodies.map { body ->
            val future = CompletableFuture<AxpResult<Message>>()
            conversation.sendMessageAsync(body, handler(future), first.messageId)
            future.get(10, TimeUnit.SECONDS).value()
        }
        // Rich bodies come back with empty text, postback and reply carry their action as type
        // name, text, payload and icon, the location carries its coordinates and place, and only
        // the three replies name first.messageId as parent.
        assertEquals(listOf(
            listOf(ElementType.TEXT, "plain", null, null, null, null),
            listOf(ElementType.POSTBACK, "", listOf("postback", "Yes", "answer=yes", null), null, null, first.messageId),
            listOf(ElementType.REPLY, "", listOf("reply", "Blue", "colour=blue", URI("https://example.org/blue.png")), null, null, first.messageId),
            listOf(ElementType.LOCATION, "", null, 48.2 to 16.37, "Ring 1, Vienna" to "Office", first.messageId),
        ), sent.map { it.shape() })
        @Suppress("UNCHECKED_CAST")
        assertEquals("location", (standIn.messagesOf(conversation.conversationId).last()["body"] as Map<String, Any?>)["elementType"])
        assertEquals(sent.map { it.shape() }, within { delivered.await() }.map { it.shape() })
        // The history is compared with the sent list reversed, so it lists newest first.
        assertEquals(sent.reversed().map { it.shape() }, conversation.getMessages(10).value().items.map { it.shape() })
    }

    @Test
    fun bodiesCheckTheirOwnValues() {
        // Each body checks its values when built: blank text, a 51-character postback text, an
        // empty reply payload, latitude 90.5, a blank address, a missing file, an .exe file and a
        // file of 52428801 bytes (one more than 50 MiB) all throw.
        assertThrows(IllegalArgumentException::class.java) { TextMessage(" ") }
        assertThrows(IllegalArgumentException::class.java) { PostbackMessage("x".repeat(51), "p") }
        assertThrows(IllegalArgumentException::class.java) { ReplyMessage("text", "") }
        assertThrows(IllegalArgumentException::class.java) { LocationMessage(90.5, 0.0) }
        assertThrows(IllegalArgumentException::class.java) { LocationMessage(0.0, 0.0, address = " ") }
        assertThrows(IllegalArgumentException::class.java) { AttachmentMessage(File(folder.root, "missing.png")) }
        assertThrows(IllegalArgumentException::class.java) { AttachmentMessage(folder.newFile("tool.exe")) }
        val big = folder.newFile("big.pdf").also { RandomAccessFile(it, "rw").use { f -> f.setLength(52428801L) } }
        assertThrows(IllegalArgumentException::class.java) { AttachmentMessage(big) }
    }

    @Test
    fun attachmentsAreUploadedAndServedBack() = runBlocking {
        val conversation = openConversation(standIn, "ada")
        for ((name, type) in listOf("photo.png" to "image/png", "terms.pdf" to "application/pdf")) {
            // 3000 bytes counting 0 to 250 over and over, so a cut or shuffled upload would not
            // compare equal.
            val file = folder.newFile(name).apply { writeBytes(ByteArray(3000) { (it % 251).toByte() }) }
            val message = conversation.sendMessage(AttachmentMessage(file, "see $name")).value()
            val attachment = message.attachments.single()
            // The attachment keeps the file name, the 3000-byte size and a content type matching
            // the extension, and the caption becomes the message text.
            assertEquals(listOf(name, 3000L, type, "see $name"), listOf(attachment.name, attachment.propertySize, attachment.contentType, message.text))
            assertArrayEquals(file.readBytes(), URL(attachment.url.toString()).readBytes())
        }
    }

    @Test
    fun contextParametersBecomeTheEngagementsParameters() = runBlocking {
        val conversation = openConversation(standIn, "cai")
        // The setter itself throws for 21 entries, a 65-character key or a 257-character value,
        // before anything is sent.
        assertThrows(IllegalArgumentException::class.java) { conversation.contextParameters = (1..21).associate { "k$it" to "v" } }
        assertThrows(IllegalArgumentException::class.java) { conversation.contextParameters = mapOf("k".repeat(65) to "v") }
        assertThrows(IllegalArgumentException::class.java) { conversation.contextParameters = mapOf("k" to "v".repeat(257)) }
        conversation.contextParameters = mapOf("topic" to "billing")
        conversation.sendMessage("hello").value()
        // The parameters set before the first send show up on the server's newest engagement.
        assertEquals(mapOf("topic" to "billing"), standIn.activeEngagement()!!.parameters)
    }
}
