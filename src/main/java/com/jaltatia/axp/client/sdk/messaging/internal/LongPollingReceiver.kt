/*
 * Polls the messaging API for events in a loop, drives a small state machine (CLOSED, CONNECTING,
 * CONNECTED, RETRY, FAILED, PAUSED) from each response, and forwards both server events and
 * stream-status notices through the dispatchEvents callback. start and resume enter poll, which
 * holds a mutex and keeps requesting events while the state is CONNECTING, CONNECTED or RETRY.
 * Responses are routed by the current state to either the normal or the retry handlers. Failures
 * confirmed by repeated probes move the state to RETRY, where each pass first waits on a
 * Fibonacci-growing delay with jitter, and a reconnection-timeout listener can move the state to
 * FAILED. Already-dispatched event and message ids filter out repeats, and a gap of more than five
 * minutes between polls triggers a session resync and one ConversationSync job per conversation.
 */
package com.jaltatia.axp.client.sdk.messaging.internal

import com.jaltatia.axp.client.sdk.core.AxpFailureResult
import com.jaltatia.axp.client.sdk.core.AxpResult
import com.jaltatia.axp.client.sdk.core.AxpSuccessResult
import com.jaltatia.axp.client.sdk.core.Forbidden
import com.jaltatia.axp.client.sdk.core.InternalServerError
import com.jaltatia.axp.client.sdk.core.OrderBy
import com.jaltatia.axp.client.sdk.core.SessionNotFound
import com.jaltatia.axp.client.sdk.core.Unauthorized
import com.jaltatia.axp.client.sdk.core.UnknownError
import com.jaltatia.axp.client.sdk.messaging.EventState
import com.jaltatia.axp.client.sdk.messaging.Message
import com.jaltatia.axp.client.sdk.messaging.MessagingStreamState
import com.jaltatia.axp.client.sdk.messaging.model.Event
import com.jaltatia.axp.client.sdk.util.exceptionSummary
import java.time.Duration
import java.time.OffsetDateTime
import kotlin.reflect.KSuspendFunction1
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.slf4j.LoggerFactory

/**
 * dispatchEvents receives both status wrappers and server-event batches, and it is awaited inline
 * by the polling coroutine, so it finishes before the next request is sent.
 */
internal class LongPollingReceiver(internal val dispatchEvents: KSuspendFunction1<List<EventWrapper>, Unit>,
                                   private val axpMessagingApi: AxpMessagingApi,
                                   private val session: MessagingUserSession): EventReceiver
{
    private val timerController
        get() = session.timerController

    private val logger = LoggerFactory.getLogger("LongPollingReceiver")
    // Starts at construction time and is the lower bound for what filterNewMessages treats as new,
    // as well as the start of the inactivity interval.
    private var lastPolledTime = OffsetDateTime.now()

    // Every guard in this class reads currentState.value, so each transition takes effect at the
    // next check.
    private val currentStateFlow = MutableStateFlow(LongPollingState.CLOSED)
    internal val currentState: StateFlow<LongPollingState> = currentStateFlow

    // Cursor sent with each getEvents request; null means the request carries no event id.
    private var latestEventId: String? = null
    // Holds only the ids of the most recent non-empty dispatched batch, while dispatchedMessageIds
    // keeps growing across batches and is not cleared by resetState.
    private val dispatchedEventIds = mutableSetOf<String>()
    internal val dispatchedMessageIds = mutableSetOf<String>()

    companion object {
        const val INACTIVITY_THRESHOLD_MINUTES = 5
        const val DEFAULT_PAGE_SIZE = 20
    }

    // The two running Fibonacci terms, in seconds; starting both at 1 gives delays of 1, 1, 2, 3,
    // 5 and so on.
    private var currentDelay = 1
    private var nextDelay = 1

    // Set by syntheticDelay for the most recent wait and invoked by stop, retry and
    // handleReconnectionTimeout; it is not set back to null afterwards, so it can refer to a wait
    // that has already finished.
    internal var clearSyntheticDelay: (() -> Unit)? = null

    // Number of getEvents probes checkDisconnection makes before it reports a disconnection.
    private val disconnectionCheckCount = 3
    // Registered at construction; the returned index is what clearTimeoutHandlers passes back to
    // remove this listener.
    private val reconnectionHandlerIndex  = timerController.addReconnectionTimeoutListener(::handleReconnectionTimeout)

    // Delay jobs and per-conversation sync jobs are launched here, and both launch sites wait for
    // their jobs before continuing.
    private val coroutineScope: CoroutineScope = CoroutineScope(
            Job()
    )

    // Ensures that only one polling loop runs at a time; see poll.
    private val pollMutex = Mutex()

    internal val isStateClosed
        get() = currentState.value == LongPollingState.CLOSED

    internal val isStatePaused
        get() = currentState.value == LongPollingState.PAUSED

    // Pausing is refused from CLOSED and PAUSED, so pause cannot reopen a stopped receiver.
    private val stateAllowedToPause = setOf(
            LongPollingState.RETRY,
            LongPollingState.FAILED,
            LongPollingState.CONNECTING,
            LongPollingState.CONNECTED
        )

    private val isStateFailed
        get() = currentState.value == LongPollingState.FAILED

    suspend fun restartPollIfClosed() {
        if (isStateClosed)
            start()
    }

    private val stateConnectingOrConnected = setOf(LongPollingState.CONNECTING, LongPollingState.CONNECTED)

    private val stateConnectingOrConnectedOrRetry = setOf(LongPollingState.CONNECTING, LongPollingState.CONNECTED, LongPollingState.RETRY)

    private val stateRetryOrFailed = setOf(LongPollingState.RETRY, LongPollingState.FAILED)

    // The state flow conflates equal values, so setting the current state again gives collectors
    // nothing new.
    internal suspend fun setLongPollingState(state: LongPollingState) = currentStateFlow.emit(state)

    private suspend fun invokeGetEventsApi() =
        axpMessagingApi.invokeGetEvents(session.sessionId, latestEventId)

    // PAUSED, FAILED and CLOSED end the polling loop at its next check.
    private val isPollingAllowed: Boolean
        get() = currentState.value in stateConnectingOrConnectedOrRetry

    // Invoked through the timer controller after startReconnectionTimer; FAILED takes the loop out
    // of its active states, and the pending backoff wait is passed to its clearer.
    internal suspend fun handleReconnectionTimeout() {
        setLongPollingState(LongPollingState.FAILED)
        clearSyntheticDelay?.invoke()
        dispatchEventStreamFailed(EventStreamFailureReason.RECONNECTION_TIMEOUT)
    }

    fun clearTimeoutHandlers() {
        timerController.removeReconnectionTimeoutListener(reconnectionHandlerIndex)
    }

    // Runs only from CLOSED, so repeated calls while active do nothing; because poll runs inline,
    // this call suspends for the whole life of the polling loop.
    override suspend fun start() {
        if (!isStateClosed)
            return
        logger.debug(LONG_POLLING_STARTING)
        resetState()
        setLongPollingState(LongPollingState.CONNECTING)
        dispatchEventStreamConnecting()
        poll()
    }

    override suspend fun pause() {
        if (currentState.value in stateAllowedToPause) {
            setLongPollingState(LongPollingState.PAUSED)
            logger.debug(LONG_POLLING_PAUSED)
        }
    }

    // Unconditional: CLOSED is set first so the loop exits at its next check, and resetState
    // leaves dispatchedMessageIds intact.
    override suspend fun stop() {
        setLongPollingState(LongPollingState.CLOSED)
        resetState()
        clearSyntheticDelay?.invoke()
        logger.debug(LONG_POLLING_STOPPED)
        dispatchEventStreamClosed()
    }

    // Only PAUSED resumes; going through CONNECTING means the next successful response dispatches
    // CONNECTED again.
    override suspend fun resume() {
        if (!isStatePaused)
            return
        logger.debug(LONG_POLLING_RESUMING)
        setLongPollingState(LongPollingState.CONNECTING)
        poll()
    }

    // Acts only from CONNECTING or CONNECTED, so a further failure while already in RETRY does not
    // restart the reconnection timer.
    private suspend fun handleDisconnection() {
        if (currentState.value in stateConnectingOrConnected) {
            setLongPollingState(LongPollingState.RETRY)
            timerController.startReconnectionTimer()
        }
    }

    private suspend fun handlePositiveReconnection() {
        if (currentState.value in stateRetryOrFailed) {
            setLongPollingState(LongPollingState.CONNECTED)
            timerController.startIdleTimer()
            resetBackoffMechanism()
        }
    }

    // An Unauthorized or Forbidden answer still shows the server is reachable, so backoff is
    // reset, but polling stops in PAUSED instead of reconnecting.
    private suspend fun handleNegativeReconnection() {
        if (currentState.value in stateRetryOrFailed) {
            setLongPollingState(LongPollingState.PAUSED)
            timerController.startIdleTimer()
            resetBackoffMechanism()
        }
    }

    // Fibonacci-style backoff: returns the current delay and advances the sequence
    private fun getDelay(): Int {
        // Trace from (1,1): returns 1 and leaves (1,2); returns 1 and leaves (2,3); returns 2 and
        // leaves (3,5); then returns 3.
        val currentExpDelay = currentDelay
        currentDelay = nextDelay
        nextDelay += currentExpDelay
        return currentExpDelay
    }

    private suspend fun syntheticDelay() {
        val currentExpDelay = getDelay()
        val randomJitter = Math.random()
        // With currentExpDelay 2 and jitter 0.37 this gives 2370 ms; the debug line logs 2 because
        // of the integer division.
        val expBackDelay = ((currentExpDelay + randomJitter) * 1000).toLong()
        logger.debug("Delay is:{}", expBackDelay / 1000)
        // The wait runs as a job in coroutineScope and completes syncDelayWork, and this coroutine
        // stays suspended until that deferred completes.
        val syncDelayWork = CompletableDeferred<Unit>()
        val delayJob: Job = coroutineScope.launch(
            block = SyntheticDelayJob(expBackDelay, syncDelayWork)
        )
        clearSyntheticDelay = SyntheticDelayClearer(syncDelayWork, delayJob, this)
        syncDelayWork.await()
    }

    private fun resetBackoffMechanism() {
        currentDelay = 1
        nextDelay = 1
    }

    // Returns true only when all three probes fail with errors other than Unauthorized or
    // Forbidden, because a success or an auth error both prove the server answered; exceptions
    // from the call propagate to the caller.
    private suspend fun checkDisconnection(): Boolean {
        logger.debug("Checking disconnection")
        repeat(disconnectionCheckCount) {
            logger.debug("Checking disconnection attempt:{}", it)
            val connectResponse = invokeGetEventsApi()
            when (connectResponse) {
                is AxpSuccessResult -> return false
                is AxpFailureResult<*> -> {
                    when (connectResponse.error) {
                        is Unauthorized -> return false
                        is Forbidden -> return false
                        else -> Unit
                    }
                }
            }
        }
        return true
    }

    private suspend fun dispatchEventStreamConnecting() {
        logger.debug(EVENT_STREAM_CONNECTING)
        dispatchEvents(listOf(PollingStatusWrapper(MessagingStreamState(EventState.CONNECTING))))
    }

    private suspend fun dispatchEventStreamConnected() {
        logger.debug(EVENT_STREAM_CONNECTED)
        dispatchEvents(listOf(PollingStatusWrapper(MessagingStreamState(EventState.CONNECTED))))
    }

    private suspend fun dispatchEventStreamFailed(reason: EventStreamFailureReason) {
        logger.warn("{}, reason:{}", EVENT_STREAM_FAILED, reason.name)
        dispatchEvents(listOf(PollingStatusWrapper(MessagingStreamState(EventState.FAILURE, reason.name))))
    }

    private suspend fun dispatchEventStreamClosed() {
        logger.debug(EVENT_STREAM_CLOSED)
        dispatchEvents(listOf(PollingStatusWrapper(MessagingStreamState(EventState.CLOSED))))
    }

    private suspend fun poll() {
        // Returns at once instead of queuing a second loop; for example, resume called from inside
        // the running loop returns here while the outer loop keeps going.
        if (pollMutex.isLocked) return
        pollMutex.withLock {
            while (isPollingAllowed) {
                // The state is checked twice because it can change during the wait, for example
                // through stop or the reconnection timeout; the CONNECTING notice is sent only if
                // the receiver is still retrying.
                if (currentState.value == LongPollingState.RETRY)
                    syntheticDelay()
                if (currentState.value == LongPollingState.RETRY)
                    dispatchEventStreamConnecting()
                // Only RuntimeException is caught, and a throw from either call skips the rest of
                // the try and goes to processError.
                try {
                    processResponse(invokeGetEventsApi())
                    updateLastPolledTime()
                } catch (exception: RuntimeException) {
                    processError(exception)
                }
            }
        }
    }

    private suspend fun updateLastPolledTime() {
        try {
            // Example: if seven minutes have passed since the last poll, 7 exceeds the threshold
            // of 5 and a resync follows; at exactly 5 minutes it returns early.
            val inactivityDuration = Duration.between(lastPolledTime, OffsetDateTime.now()).toMinutes()
            if (inactivityDuration <= INACTIVITY_THRESHOLD_MINUTES) return

            // A failed resync launches no sync jobs, but the finally block still moves
            // lastPolledTime forward.
            if (!session.reSyncSession())
                return
            val jobs = session.conversations.map { conversation ->
                coroutineScope.launch(block = ConversationSync(conversation, this))
            }
            jobs.joinAll()
        } finally {
            lastPolledTime = OffsetDateTime.now()
        }
    }

    // Requests pages newest first, 20 at a time, and asks for the next page only when all 20
    // survive filtering; a page with even one already-dispatched or older message ends the chain.
    // The result lists newer pages before older ones, and a failure at any depth keeps what the
    // shallower pages collected.
    internal suspend fun fetchOlderMessagesDuringInactivity(conversationId: String, pageNumber: Int = 1): List<Message> {
        val messageList = mutableListOf<Message>()
        try {
            when (val olderMessages = axpMessagingApi.invokeListConversationMessages(
                conversationId = conversationId,
                sessionId = session.sessionId,
                pageSize = DEFAULT_PAGE_SIZE,
                pageNumber = pageNumber,
                orderBy = OrderBy.DESCENDING
            )) {
                is AxpSuccessResult -> {
                    val newMessages =
                        olderMessages.value.messages?.map { message -> message.asMessage(conversationId) }
                    val filteredNewMessages = filterNewMessages(newMessages)
                    messageList.addAll(0, filteredNewMessages) // Add messages to front of list

                    if (filteredNewMessages.size == DEFAULT_PAGE_SIZE) {
                        messageList.addAll(fetchOlderMessagesDuringInactivity(conversationId, pageNumber + 1))
                    }
                }
                is AxpFailureResult -> return messageList
            }
        } catch (e: RuntimeException) {
            logger.warn("Error while fetching older messages :{}", e.exceptionSummary)
            return messageList
        }
        return messageList
    }

    // A message counts as new only if its id was never dispatched and it arrived after
    // lastPolledTime; a null receivedAt throws an NPE, which fetchOlderMessagesDuringInactivity
    // catches as a RuntimeException.
    private fun filterNewMessages(messages: List<Message>?): List<Message> =
        messages?.filter { message ->
            message.messageId !in dispatchedMessageIds && message.receivedAt!!.isAfter(lastPolledTime)
        } ?: emptyList()

    // Responses that arrive after the state became PAUSED, FAILED or CLOSED, for example after
    // stop ran during the request, are dropped.
    private suspend fun processResponse(connectResponse: AxpResult<List<Event>>) {
        when (currentState.value) {
            LongPollingState.RETRY -> processRetryResponse(connectResponse)
            in stateConnectingOrConnected -> processNormalResponse(connectResponse)
            else -> Unit
        }
    }

    // SessionNotFound and other errors leave the state at RETRY, so the loop backs off again
    // before its next attempt.
    private suspend fun processRetryResponse(connectResponse: AxpResult<List<Event>>) {
        when (connectResponse) {
            is AxpSuccessResult -> {
                handlePositiveReconnection()
                logger.debug("Reconnected")
                dispatchEventStreamConnected()
            }
            is AxpFailureResult<*> -> when (connectResponse.error) {
                is Unauthorized -> {
                    handleNegativeReconnection()
                    logger.debug("Reconnected with JWT issue")
                    dispatchEventStreamFailed(EventStreamFailureReason.UNAUTHORIZED)
                }
                is Forbidden -> {
                    handleNegativeReconnection()
                    logger.debug("Reconnected with JWT issue")
                    dispatchEventStreamFailed(EventStreamFailureReason.FORBIDDEN)
                }
                is SessionNotFound -> session.reSyncSession()

                else -> dispatchEventStreamFailed(EventStreamFailureReason.SERVER_UNREACHABLE)
            }
        }
    }

    // pause sets PAUSED, which ends the loop after this pass. For SessionNotFound, resume sets
    // CONNECTING again, and its poll call returns at the mutex check, so the current loop simply
    // continues.
    private suspend fun processNormalResponse(connectResponse: AxpResult<List<Event>>) {
        when (connectResponse) {
            is AxpSuccessResult -> {
                if (currentState.value == LongPollingState.CONNECTING) {
                    setLongPollingState(LongPollingState.CONNECTED)
                    dispatchEventStreamConnected()
                }
                processPositiveResponse(connectResponse.value)
            }
            is AxpFailureResult<*> ->
                when (connectResponse.error) {
                    is Unauthorized -> {
                        pause()
                        dispatchEventStreamFailed(EventStreamFailureReason.UNAUTHORIZED)
                    }
                    is SessionNotFound -> {
                        pause()
                        session.reSyncSession()
                        resume()
                    }
                    is Forbidden -> {
                        pause()
                        dispatchEventStreamFailed(EventStreamFailureReason.FORBIDDEN)
                    }
                    is UnknownError -> handleFailureWithReason(EventStreamFailureReason.UNEXPECTED_ERROR)

                    is InternalServerError -> handleFailureWithReason(EventStreamFailureReason.SERVER_ERROR)

                    else -> dispatchEventStreamFailed(EventStreamFailureReason.SERVER_UNREACHABLE)
                }
        }
    }

    // When checkDisconnection does not confirm a disconnection, nothing is dispatched and the loop
    // polls again right away.
    private suspend fun handleFailureWithReason(reason: EventStreamFailureReason) {
        if (checkDisconnection()) {
            dispatchEventStreamFailed(reason)
            handleDisconnection()
        }
    }

    private suspend fun processPositiveResponse(events: List<Event>) {
        if (events.any()) {
            // The cursor is the last event received, so events already dispatched are not asked
            // for again.
            latestEventId = events.last().eventId
            // An event passes only if its id is not in the previous batch and, for MESSAGE events
            // only, its message id has never been dispatched.
            val filteredEvents = events.filter { it.eventId !in dispatchedEventIds &&
                        (it.eventType != Event.EventType.MESSAGE ||
                        it.message?.messageId !in dispatchedMessageIds)}
            if (filteredEvents.any()) {
                // Cleared before adding, so only this batch's ids are checked against the next
                // response.
                dispatchedEventIds.clear()
                filteredEvents.forEach { event ->
                    dispatchedEventIds.add(event.eventId)
                }
                dispatchedMessageIds.addAll(
                    filteredEvents.filter { it.eventType == Event.EventType.MESSAGE }
                        .mapNotNull { it.message?.messageId })
                dispatchEvents(filteredEvents.map(::ServerEventWrapper))
            } else {
                logger.debug(NO_NEW_EVENTS)
            }
        } else {
            // An empty batch drops the cursor, so the next request carries no event id.
            latestEventId = null
            dispatchedEventIds.clear()
        }
    }

    // From CONNECTED the state first becomes RETRY, which is still in the second set, so
    // SERVER_UNREACHABLE is dispatched; from PAUSED, FAILED or CLOSED nothing happens.
    private suspend fun processError(error: RuntimeException) {
        logger.warn(error.exceptionSummary)
        if (currentState.value in stateConnectingOrConnected)
            handleDisconnection()
        if (currentState.value in stateConnectingOrConnectedOrRetry)
            dispatchEventStreamFailed(EventStreamFailureReason.SERVER_UNREACHABLE)
    }

    // From RETRY this only clears the pending wait and restarts backoff at 1 second. From FAILED
    // it makes one immediate probe, in which SessionNotFound falls to the SERVER_UNREACHABLE
    // branch. Any other state does nothing.
    override suspend fun retry() {
        if (!isStateFailed) {
            if (currentState.value == LongPollingState.RETRY) {
                clearSyntheticDelay?.invoke()
                resetBackoffMechanism()
            }
            return
        }
        when(val connectResponse = invokeGetEventsApi()) {
            is AxpSuccessResult -> {
                handlePositiveReconnection()
                dispatchEventStreamConnected()
                // handlePositiveReconnection has just set CONNECTED, so the restarted loop finds
                // polling allowed.
                poll()
            }
            is AxpFailureResult<*> -> when (connectResponse.error) {
                is Unauthorized -> {
                    handleNegativeReconnection()
                    dispatchEventStreamFailed(EventStreamFailureReason.UNAUTHORIZED)
                }
                is UnknownError -> handleFailureWithReason(EventStreamFailureReason.UNEXPECTED_ERROR)

                is InternalServerError -> handleFailureWithReason(EventStreamFailureReason.SERVER_ERROR)

                is Forbidden -> {
                    handleNegativeReconnection()
                    dispatchEventStreamFailed(EventStreamFailureReason.FORBIDDEN)
                }
                else -> dispatchEventStreamFailed(EventStreamFailureReason.SERVER_UNREACHABLE)
            }
        }
    }

    // Leaves latestEventId, dispatchedMessageIds and lastPolledTime unchanged, so a restart keeps
    // the previous cursor.
    private fun resetState()
    {
        dispatchedEventIds.clear()
        currentDelay = 1
        nextDelay = 1
    }
}
