/*
 * Runs an interactive terminal chat: it configures the SDK with a host, an app key, an integration
 * id and a token provider for the chosen user, then opens the default conversation or exits with
 * status 1. Four launched coroutines print arrived and delivered messages, participant lists and
 * stream states while the main loop reads input. Each trimmed line is ignored if blank, ends the
 * loop on /quit, pages through history on /history, or is sent as a message. On exit the watchers
 * are cancelled before the SDK is shut down.
 */
package example

import com.jaltatia.axp.client.sdk.core.AxpClientSdk
import com.jaltatia.axp.client.sdk.core.AxpFailureResult
import com.jaltatia.axp.client.sdk.core.AxpSuccessResult
import com.jaltatia.axp.client.sdk.core.PageIterator
import com.jaltatia.axp.client.sdk.messaging.AxpMessaging
import com.jaltatia.axp.client.sdk.messaging.Message
import com.jaltatia.axp.client.sdk.messaging.getMessages
import com.jaltatia.axp.client.sdk.messaging.messageArrivedFlow
import com.jaltatia.axp.client.sdk.messaging.messageDeliveredFlow
import com.jaltatia.axp.client.sdk.messaging.sendMessage
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlin.system.exitProcess

/**
 * The README's example: a chat in the terminal against the stand-in. Arguments: host (default
 * 127.0.0.1:8443), user (default ann). Type a line to send it, /history for older messages, /quit to end.
 */
fun main(args: Array<String>): Unit = runBlocking {
    // Trust the stand-in's self-signed certificate, unless a trust store is given.
    if (System.getProperty("javax.net.ssl.trustStore") == null) {
        // The store is looked for under the system temp directory, and it is set before
        // configureSdk so it is in place before any HTTPS connection is made.
        System.setProperty("javax.net.ssl.trustStore", File(System.getProperty("java.io.tmpdir"), "axp-standin/truststore.jks").path)
    }
    val user = args.getOrElse(1) { "ann" }
    val integrationId = "1b4e28ba-2fa1-11d2-883f-0016d3cca427"
    // Positional arguments: index 0 is the host, index 1 the user. The same integrationId goes to
    // the SDK and into the token payload, so the two agree.
    AxpClientSdk.configureSdk(args.getOrElse(0) { "127.0.0.1:8443" }, "example-app-key", integrationId, LoginJwtProvider(user, integrationId))
    val conversation = when (val result = AxpClientSdk.getDefaultConversation()) {
        is AxpSuccessResult -> result.value
        is AxpFailureResult -> { println("Could not open the conversation: ${result.error}"); exitProcess(1) }
    }
    println("Conversation ${conversation.conversationId} open. Type a line to send it, /history, /quit")
    fun show(tag: String, message: Message) = println("$tag ${message.senderParticipant.displayName}: ${message.text}")
    val watchers = listOf(
        launch { conversation.messageArrivedFlow.collect { show("arrived", it) } },
        launch { conversation.messageDeliveredFlow.collect { show("delivered", it) } },
        launch { conversation.participantsFlow.collect { p -> println("participants: ${p.map { "${it.displayName} (${it.participantType})" }}") } },
        launch { AxpMessaging.eventFlow.collect { println("stream: ${it.state}${it.reason?.let { r -> " ($r)" }.orEmpty()}") } },
    )
    // Holds the last page fetched. While it is null, /history asks getMessages for the newest 10
    // messages, and any failure resets it so the next request starts from the newest page again.
    var history: PageIterator<Message>? = null
    while (true) {
        // readLine returns null at end of input, which is treated as /quit. Reading on
        // Dispatchers.IO keeps the blocking call off the runBlocking thread, so the watcher
        // coroutines keep printing meanwhile.
        val line = withContext(Dispatchers.IO) { readLine() } ?: "/quit"
        when (line.trim()) {
            "" -> Unit
            "/quit" -> break
            "/history" -> {
                // The newest page first, then older ones; past the oldest, start over.
                when (val page = history?.previous() ?: conversation.getMessages(10)) {
                    is AxpSuccessResult -> page.value.also { history = it }.items.forEach { show("history", it) }
                    is AxpFailureResult -> println("history: ${page.error}").also { history = null }
                }
            }
            else -> when (val sent = conversation.sendMessage(line)) {
                is AxpSuccessResult -> println("sent ${sent.value.messageId}")
                is AxpFailureResult -> println("not sent: ${sent.error}")
            }
        }
    }
    watchers.forEach { it.cancel() }
    println("shut down: ${AxpClientSdk.shutDown()}")
    exitProcess(0) // without waiting for idle HTTP threads
}
