/*
 * Stand-in of the chat back end's REST API, for the SDK's tests and the README example only; it is
 * not shipped in the SDK jar. It serves HTTPS on 127.0.0.1 with a self-signed certificate, keeps
 * sessions, engagements, events, messages and media in memory, and plays the agent's side from
 * its standard input (or from the functions tests call).
 */
package standin

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.util.Base64
import java.util.UUID
import java.util.concurrent.Executors

typealias Json = MutableMap<String, Any?>

class ChatBackendStandIn(
    port: Int = 0,
    stateDir: File = File(System.getProperty("java.io.tmpdir"), "axp-standin"),
    private val holdMillis: Long = 10_000,
    private val out: (String) -> Unit = ::println,
) {
    class Session(val id: String, val participantId: String, val subject: String, val conversationId: String, val body: Json) {
        val events = mutableListOf<Json>()
        /** The last `lastEventId` the session was sent: the point it has read up to. */
        var readUpTo: String? = null
    }

    class Engagement(val id: String, val conversationId: String, val dialogId: String, val parameters: Any?, val createdAt: String) {
        var status = "PENDING"
        var updatedAt = createdAt
        val participants = mutableListOf<Json>()
    }

    private class Media(val name: String, val type: String, val bytes: ByteArray)

    private val lock = Object() as java.lang.Object
    private val conversations = mutableMapOf<String, String>()
    private val sessions = mutableMapOf<String, Session>()
    private val engagements = mutableMapOf<String, Engagement>()
    private val messages = mutableMapOf<String, MutableList<Json>>()
    private val media = mutableMapOf<String, Media>()
    private val attachments = mutableMapOf<String, Json>()
    private val json = Moshi.Builder().build().adapter(Any::class.java)

    /** The trust store that makes a client trust this stand-in (JKS, password `changeit`). */
    val trustStore = File(stateDir, "truststore.jks")
    private val server: HttpsServer
    val port: Int get() = server.address.port
    val host: String get() = "127.0.0.1:$port"

    init {
        stateDir.mkdirs()
        // One certificate for every run that shares the folder, so a restarted stand-in is still trusted.
        val pem = File(stateDir, "standin.pem")
        val held = if (pem.exists()) HeldCertificate.decode(pem.readText()) else
            HeldCertificate.Builder().commonName("127.0.0.1").addSubjectAlternativeName("127.0.0.1").build()
                .also { pem.writeText(it.certificatePem() + it.privateKeyPkcs8Pem()) }
        KeyStore.getInstance("JKS").apply {
            load(null, null)
            setCertificateEntry("standin", held.certificate)
            trustStore.outputStream().use { store(it, "changeit".toCharArray()) }
        }
        server = HttpsServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.httpsConfigurator = HttpsConfigurator(HandshakeCertificates.Builder().heldCertificate(held).build().sslContext())
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/") { exchange -> try { handle(exchange) } finally { exchange.close() } }
    }

    fun start() = apply { server.start() }

    fun stop() {
        server.stop(0)
        (server.executor as java.util.concurrent.ExecutorService).shutdownNow()
    }

    // region agent's side
    private fun now() = OffsetDateTime.now(ZoneOffset.UTC).toString()

    fun activeEngagement(): Engagement? = synchronized(lock) { engagements.values.lastOrNull() }

    /** An agent joins the active engagement; gives the PARTICIPANT_ADDED event. */
    fun agentJoin(name: String): Json? = synchronized(lock) {
        val engagement = activeEngagement() ?: return null
        val agent = participant(UUID.randomUUID().toString(), "AGENT", name)
        engagement.participants += agent
        addEvent(engagement, "PARTICIPANT_ADDED", agent)
    }

    /** The first agent in the active engagement says [text]; gives the MESSAGE event. */
    fun agentSay(text: String): Json? = synchronized(lock) {
        val engagement = activeEngagement() ?: return null
        val agent = engagement.participants.firstOrNull { it["participantType"] == "AGENT" } ?: return null
        val body = mutableMapOf<String, Any?>("elementType" to "text", "elementText" to mapOf("text" to text, "textFormat" to "PLAINTEXT"))
        storeMessage(engagement, agent, body, null).second
    }

    /** The last agent to join leaves; gives the PARTICIPANT_DISCONNECTED event. */
    fun agentLeave(): Json? = synchronized(lock) {
        val engagement = activeEngagement() ?: return null
        val agent = engagement.participants.lastOrNull { it["participantType"] == "AGENT" } ?: return null
        engagement.participants -= agent
        addEvent(engagement, "PARTICIPANT_DISCONNECTED", agent)
    }

    /** The active engagement ends: every participant is disconnected and the engagement is gone. */
    fun end(): Json? = synchronized(lock) {
        val engagement = activeEngagement() ?: return null
        engagement.status = "TERMINATED"
        engagements.remove(engagement.id)
        engagement.participants.sortedBy { it["participantType"] == "CUSTOMER" }
            .map { addEvent(engagement, "PARTICIPANT_DISCONNECTED", it) }.last()
    }

    /** Forgets the newest session and its engagement, without an event, as when a session runs out. */
    fun expire(): Session? = synchronized(lock) {
        val session = sessions.values.lastOrNull() ?: return null
        sessions.remove(session.id)
        engagements.values.removeIf { it.conversationId == session.conversationId }
        lock.notifyAll()
        session
    }

    fun session(id: String): Session? = synchronized(lock) { sessions[id] }

    fun conversationOf(user: String): String? = synchronized(lock) { conversations[user] }

    fun messagesOf(conversationId: String): List<Json> = synchronized(lock) { messages[conversationId].orEmpty().toList() }

    fun console(input: Sequence<String>) {
        for (line in input) {
            val words = line.trim().split(" ", limit = 2)
            val result: Any? = when (words[0]) {
                "" -> continue
                "/join" -> agentJoin(words.getOrElse(1) { "Agent" })
                "/leave" -> agentLeave()
                "/end" -> end()
                "/expire" -> expire()?.id
                else -> agentSay(line)
            }
            out(if (result == null) "nothing to do: no engagement or agent" else "ok")
        }
    }
    // endregion

    private fun participant(id: String, type: String, name: String?): Json =
        mutableMapOf("participantId" to id, "participantType" to type, "displayName" to name)

    private fun customer(session: Session) = participant(session.participantId, "CUSTOMER", session.body["displayName"] as String?)

    /** Adds the event to every session of the engagement's conversation and wakes held requests. */
    private fun addEvent(engagement: Engagement, type: String, who: Json?, message: Json? = null, date: String = now()): Json {
        val event = mutableMapOf("eventId" to UUID.randomUUID().toString(), "eventType" to type, "eventDate" to date,
            "dialogId" to engagement.dialogId, "engagementId" to engagement.id, "conversationId" to engagement.conversationId,
            "participant" to who, "message" to message)
        for (session in sessions.values.filter { it.conversationId == engagement.conversationId }) {
            session.events += HashMap(event).apply { put("sessionId", session.id) }
            if (session.body["notificationParams"] != null) {
                out("push eventId=${event["eventId"]} eventDate=${event["eventDate"]} conversationId=${engagement.conversationId} sessionId=${session.id}")
            }
        }
        lock.notifyAll()
        return event
    }

    private fun storeMessage(engagement: Engagement, sender: Json, body: Json, parentMessageId: Any?): Pair<Json, Json> {
        val list = messages.getOrPut(engagement.conversationId) { mutableListOf() }
        @Suppress("UNCHECKED_CAST")
        val ids = ((body["richMediaPayload"] as? Map<String, Any?>)?.get("attachmentIds") as? List<String>).orEmpty()
        val time = now()
        val message = mutableMapOf("messageId" to UUID.randomUUID().toString(), "senderParticipantId" to sender["participantId"],
            "body" to body, "participantType" to sender["participantType"], "dialogId" to engagement.dialogId,
            "engagementId" to engagement.id, "conversationId" to engagement.conversationId, "messageIndex" to list.size + 1,
            "parentMessageId" to parentMessageId, "displayName" to sender["displayName"],
            "attachments" to ids.mapNotNull { id -> attachments.values.find { id == it["attachmentId"] || id == it["mediaId"] } }.ifEmpty { null }, "receivedAt" to time, "lastUpdatedAt" to time)
        list += message
        val event = addEvent(engagement, "MESSAGE", sender, message.filterKeys {
            it in setOf("messageId", "body", "attachments", "messageIndex", "parentMessageId", "receivedAt", "lastUpdatedAt")
        }.toMutableMap(), time)
        return message to event
    }

    private fun engagementJson(engagement: Engagement): Json = mutableMapOf(
        "engagementId" to engagement.id, "conversationId" to engagement.conversationId,
        "engagementParameters" to engagement.parameters,
        "dialogs" to listOf(mapOf("dialogId" to engagement.dialogId, "dialogStatus" to engagement.status,
            "participants" to engagement.participants.toList(), "createdAt" to engagement.createdAt,
            "lastUpdatedAt" to engagement.updatedAt)))

    private fun sessionJson(session: Session, withEngagement: Boolean): Json = HashMap(session.body).apply {
        put("sessionId", session.id)
        put("participantId", session.participantId)
        if (withEngagement) {
            put("engagements", engagements.values.filter { it.conversationId == session.conversationId }.map(::engagementJson))
            put("conversations", listOf(mapOf("conversationId" to session.conversationId)))
        }
    }

    private class Reply(val status: Int, val body: Any?, val type: String = "application/json")

    private fun problem(status: Int, title: String, detail: String) =
        Reply(status, mapOf("type" to "about:blank", "title" to title, "status" to status, "detail" to detail), "application/problem+json")

    private fun notFound(what: String) = problem(404, "Not Found", "$what not found")

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            route(exchange)
        } catch (e: RuntimeException) {
            problem(400, "Bad Request", e.toString())
        }
        val bytes = when (val body = reply.body) {
            null -> null
            is ByteArray -> body
            else -> json.toJson(body).toByteArray()
        }
        exchange.responseHeaders.add("Content-Type", reply.type)
        exchange.sendResponseHeaders(reply.status, bytes?.size?.toLong()?.takeIf { it > 0 } ?: -1)
        bytes?.let { exchange.responseBody.write(it) }
    }

    private fun query(exchange: HttpExchange): Map<String, String> = exchange.requestURI.rawQuery.orEmpty().split("&")
        .filter { it.isNotEmpty() }
        .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("=", ""), Charsets.UTF_8) }

    @Suppress("UNCHECKED_CAST")
    private fun body(exchange: HttpExchange): Json =
        json.fromJson(exchange.requestBody.readBytes().decodeToString()) as? Json ?: throw IllegalArgumentException("no JSON object")

    /** The JWT's subject; null when the bearer token or the app key is missing or unreadable. */
    private fun subject(exchange: HttpExchange): String? {
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ") ?: return null
        if (exchange.requestHeaders.getFirst("appkey").isNullOrBlank()) return null
        val payload = runCatching { String(Base64.getUrlDecoder().decode(token.split(".")[1].trimEnd('='))) }.getOrNull()
        @Suppress("UNCHECKED_CAST")
        return payload?.let { runCatching { json.fromJson(it) as Map<String, Any?> }.getOrNull() }?.get("sub") as String?
    }

    /** The User-Agent of the last request, as the back end saw it. */
    @Volatile
    var lastUserAgent: String? = null

    /** How many requests came for a session's events. */
    val eventRequests = java.util.concurrent.atomic.AtomicInteger()

    private fun route(exchange: HttpExchange): Reply {
        lastUserAgent = exchange.requestHeaders.getFirst("User-Agent")
        if (exchange.requestURI.path.endsWith("/events")) eventRequests.incrementAndGet()
        val path = exchange.requestURI.path
        val method = exchange.requestMethod
        val q = query(exchange)
        if (path.startsWith("/media/")) return media(exchange, method, path.removePrefix("/media/"))
        val prefix = Regex("^/sdk/digital/chat/v1/messaging-integrations/[^/]+/").find(path) ?: return problem(404, "Not Found", "No route")
        val user = subject(exchange) ?: return Reply(401, mapOf("title" to "Unauthorized", "status" to 401))
        val parts = path.substring(prefix.value.length).split("/")
        synchronized(lock) {
            return when {
                method == "POST" && parts == listOf("sessions") -> createSession(user, body(exchange))
                method == "GET" && parts == listOf("sessions") ->
                    Reply(200, sessions.values.filter { it.subject == user }.map { sessionJson(it, false) })
                parts[0] == "sessions" && parts.size == 2 -> {
                    val session = sessions[parts[1]] ?: return notFound("Session")
                    when (method) {
                        "GET" -> Reply(200, sessionJson(session, true))
                        "DELETE" -> Reply(204, null).also {
                            sessions.remove(session.id)
                            // Its customer leaves the engagements, which stay with their agents for a later session.
                            engagements.values.filter { it.conversationId == session.conversationId }.forEach { leave(it, session) }
                            lock.notifyAll()
                        }
                        else -> problem(405, "Method Not Allowed", method)
                    }
                }
                method == "GET" && parts.size == 3 && parts[0] == "sessions" && parts[2] == "events" -> events(parts[1], q["lastEventId"])
                method == "POST" && parts == listOf("engagements") -> createEngagement(body(exchange))
                parts[0] == "engagements" && parts.size >= 2 -> engagementRoute(exchange, method, parts, q)
                method == "GET" && parts.size == 3 && parts[0] == "conversations" && parts[2] == "messages" ->
                    page(exchange, messages[parts[1]].orEmpty(), q)
                else -> problem(404, "Not Found", "No route")
            }
        }
    }

    private fun createSession(user: String, body: Json): Reply {
        require(body["clientType"] is String) { "clientType is required" }
        // The same id for a user after a restart, as a back end that keeps its conversations gives.
        val conversationId = conversations.getOrPut(user) { UUID.nameUUIDFromBytes(user.toByteArray()).toString() }
        body["createdAt"] = now()
        val session = Session(UUID.randomUUID().toString(), UUID.randomUUID().toString(), user, conversationId, body)
        sessions[session.id] = session
        return Reply(200, sessionJson(session, true))
    }

    private fun events(sessionId: String, lastEventId: String?): Reply {
        val deadline = System.currentTimeMillis() + holdMillis
        while (true) {
            val session = sessions[sessionId] ?: return notFound("Session")
            // A request without an event id gets what the session has not read yet.
            if (lastEventId != null) session.readUpTo = lastEventId
            val index = session.events.indexOfFirst { it["eventId"] == session.readUpTo }
            val fresh = session.events.drop(index + 1)
            val left = deadline - System.currentTimeMillis()
            if (fresh.isNotEmpty() || left <= 0) return Reply(200, fresh)
            lock.wait(left)
        }
    }

    private fun createEngagement(body: Json): Reply {
        val session = sessions[body["sessionId"]] ?: return notFound("Session")
        val engagement = Engagement(UUID.randomUUID().toString(), session.conversationId, UUID.randomUUID().toString(),
            body["engagementParameters"], now())
        engagements[engagement.id] = engagement
        val reply = Reply(200, engagementJson(engagement))
        addEvent(engagement, "ENGAGEMENT_CREATED", null)
        engagement.participants += customer(session)
        addEvent(engagement, "PARTICIPANT_ADDED", customer(session))
        return reply
    }

    private fun engagementRoute(exchange: HttpExchange, method: String, parts: List<String>, q: Map<String, String>): Reply {
        val id = parts[1].substringBefore(":")
        val engagement = engagements[id] ?: return notFound("Engagement")
        return when {
            method == "GET" && parts.size == 2 && ":" !in parts[1] -> Reply(200, engagementJson(engagement))
            method == "POST" && parts[1].endsWith(":join") -> {
                val session = sessions[body(exchange)["sessionId"]] ?: return notFound("Session")
                if (engagement.participants.none { it["participantId"] == session.participantId }) {
                    engagement.participants.removeIf { it["participantType"] == "CUSTOMER" }
                    engagement.participants += customer(session)
                    addEvent(engagement, "PARTICIPANT_ADDED", customer(session))
                }
                engagement.status = "ACTIVE"
                engagement.updatedAt = now()
                Reply(200, engagementJson(engagement))
            }
            method == "POST" && parts[1].endsWith(":disconnect") -> {
                val session = sessions[body(exchange)["sessionId"]] ?: return notFound("Session")
                leave(engagement, session)
                engagement.status = "TERMINATED"
                engagement.updatedAt = now()
                Reply(204, null)
            }
            method == "POST" && parts[1].endsWith(":generateUploadUrl") -> {
                val body = body(exchange)
                val mediaId = UUID.randomUUID().toString()
                val attachmentId = UUID.randomUUID().toString()
                attachments[attachmentId] = mutableMapOf("attachmentId" to attachmentId, "mediaId" to mediaId,
                    "name" to body.getValue("attachmentName"), "contentType" to body.getValue("attachmentType"),
                    "size" to (body.getValue("attachmentSize") as Number).toLong(), "url" to "https://$host/media/$mediaId")
                Reply(200, mapOf("attachmentId" to attachmentId,
                    "presignedUrl" to "https://$host/media/$mediaId?ttl=3600&signature=${UUID.randomUUID()}"))
            }
            parts.size == 3 && parts[2] == "messages" && method == "GET" ->
                page(exchange, messages[engagement.conversationId].orEmpty().filter { it["engagementId"] == id }, q)
            parts.size == 3 && parts[2] == "messages" && method == "POST" -> {
                val body = body(exchange)
                val session = sessions[body["sessionId"]] ?: return notFound("Session")
                @Suppress("UNCHECKED_CAST")
                val element = body["body"] as? Json ?: throw IllegalArgumentException("body is required")
                require(element["elementText"] is Map<*, *>) { "elementText is required" }
                val message = storeMessage(engagement, customer(session), element, body["parentMessageId"]).first
                Reply(200, HashMap(message).apply { put("sessionId", session.id) })
            }
            else -> problem(404, "Not Found", "No route")
        }
    }

    /** The session's customer leaves the engagement; gives the PARTICIPANT_DISCONNECTED event. */
    private fun leave(engagement: Engagement, session: Session) {
        val customer = engagement.participants.firstOrNull { it["participantId"] == session.participantId }
        customer?.let { engagement.participants -= it; addEvent(engagement, "PARTICIPANT_DISCONNECTED", it) }
    }

    /** A page of messages, newest first for `desc`, with `links.next` while older ones remain. */
    private fun page(exchange: HttpExchange, all: List<Json>, q: Map<String, String>): Reply {
        val size = q["pageSize"]?.toInt() ?: 10
        val number = q["pageNumber"]?.toInt() ?: 1
        val sorted = if (q["orderBy"] == "asc") all else all.reversed()
        val items = sorted.drop((number - 1) * size).take(size)
        val next = if (number * size < sorted.size) {
            val query = q + ("pageNumber" to "${number + 1}")
            "https://$host${exchange.requestURI.path}?" + query.entries.joinToString("&") { "${it.key}=${it.value}" }
        } else null
        return Reply(200, mapOf("pagination" to mapOf("pageNumber" to number, "pageSize" to size, "total" to sorted.size),
            "messages" to items, "links" to mapOf("next" to next)))
    }

    private fun media(exchange: HttpExchange, method: String, mediaId: String): Reply = synchronized(lock) {
        when (method) {
            "GET" -> media[mediaId]?.let { Reply(200, it.bytes, it.type) } ?: problem(404, "Not Found", "Media not found")
            "POST" -> {
                if (subject(exchange) == null) return Reply(401, null)
                val boundary = exchange.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")
                require(!boundary.isNullOrEmpty()) { "multipart body expected" }
                val text = String(exchange.requestBody.readBytes(), Charsets.ISO_8859_1)
                val part = text.split("--$boundary").firstOrNull { it.contains("name=\"mediaFile\"") }
                    ?: throw IllegalArgumentException("no mediaFile part")
                val headers = part.substringBefore("\r\n\r\n")
                val name = Regex("filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: mediaId
                val type = Regex("(?i)content-type: *(\\S+)").find(headers)?.groupValues?.get(1) ?: "application/octet-stream"
                val bytes = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
                media[mediaId] = Media(name, type, bytes)
                Reply(200, mapOf("mediaId" to mediaId, "mediaName" to name))
            }
            else -> problem(405, "Method Not Allowed", method)
        }
    }

    companion object {
        /** Starts the stand-in on the port given (0 or none for any free one) and reads the agent's lines. */
        @JvmStatic
        fun main(args: Array<String>) {
            val standIn = ChatBackendStandIn(args.firstOrNull()?.toInt() ?: 0).start()
            println("Stand-in listening on ${standIn.host}; trust store ${standIn.trustStore.absolutePath}")
            println("Agent: /join NAME, /leave, /end, /expire, or a line to say")
            standIn.console(generateSequence(::readLine))
        }
    }
}
