/*
 * Resolves a notification payload into notification results for a messaging session, with every
 * public call serialized by one mutex so the event cursor and event cache are read and updated
 * consistently. getNotificationData first answers from a cache of events keyed by event ID. On a
 * miss, processEventBasedOnTime chooses a source by the payload's age: older payloads are resolved
 * from the conversation's newest messages, and recent ones from new events fetched after the
 * stored cursor. Fetched events advance the cursor and fill the cache, so later payloads for those
 * events are answered without a request.
 */
package com.jaltatia.axp.client.sdk.messaging.internal

import com.jaltatia.axp.client.sdk.core.AxpFailureResult
import com.jaltatia.axp.client.sdk.core.AxpResult
import com.jaltatia.axp.client.sdk.core.AxpSuccessResult
import com.jaltatia.axp.client.sdk.core.OrderBy
import com.jaltatia.axp.client.sdk.core.ParticipantType
import com.jaltatia.axp.client.sdk.core.internal.asSuccessResult
import com.jaltatia.axp.client.sdk.messaging.Message
import com.jaltatia.axp.client.sdk.messaging.NotificationPayload
import com.jaltatia.axp.client.sdk.messaging.NotificationResult
import com.jaltatia.axp.client.sdk.messaging.NotificationType
import com.jaltatia.axp.client.sdk.messaging.model.Event
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.time.Duration
import java.time.OffsetDateTime

internal class NotificationHelper(private val axpMessagingApi: AxpMessagingApi) {
    /**
     * Guards lastEventId and eventResponseMap; Mutex is not reentrant, so the private helpers
     * called inside withLock must not lock it again.
     */
    private val notificationLock = Mutex()
    /**
     * Cursor passed to invokeGetEvents; it is null until the first non-empty event response.
     */
    private var lastEventId: String? = null
    /**
     * Every received event keyed by its eventId, checked before any network request.
     */
    private val eventResponseMap = mutableMapOf<String, Event>()
    companion object {
        const val DEFAULT_LIST_CONVERSATIONS_PAGE_SIZE = 5
    }


    /**
     * Returns a single cached result on a hit; otherwise the result list may hold several entries,
     * or none.
     */
    suspend fun getNotificationData(notificationPayload: NotificationPayload): AxpResult<List<NotificationResult>> =
        notificationLock.withLock {
        val eventId = notificationPayload.eventId
        val event = eventResponseMap[eventId]

        // An already cached event is answered without asking the server again
        event?.run { return listOf(getNotificationResultFromEvent(this)).asSuccessResult }

        return processEventBasedOnTime(notificationPayload)
    }

    private suspend fun fetchLastFiveMessages(
        conversationId: String,
        sessionId: String
    ): AxpResult<List<Message>> =
        when (val res = axpMessagingApi.invokeListConversationMessages(
            conversationId, sessionId,
            DEFAULT_LIST_CONVERSATIONS_PAGE_SIZE, 1, OrderBy.DESCENDING
        )) {
            is AxpFailureResult -> AxpFailureResult(res.error)
            is AxpSuccessResult -> res.value.messages?.map {
                it.asMessage(conversationId)
            }.orEmpty().asSuccessResult
        }

    private suspend fun fetchLatestEvents(sessionId: String): AxpResult<List<Event>> =
        when (val res = axpMessagingApi.invokeGetEvents(sessionId, lastEventId)) {
            is AxpFailureResult -> AxpFailureResult(res.error)
            is AxpSuccessResult -> res.value.ifEmpty { null }?.also {
                // Remember the newest event as the cursor for the next request and cache all received events
                lastEventId = it.last().eventId
                eventResponseMap.putAll(it.map { event -> event.eventId to event })
            }.orEmpty().asSuccessResult
        }

    private suspend fun processEventBasedOnTime(notificationPayload: NotificationPayload): AxpResult<List<NotificationResult>> {
        val now = OffsetDateTime.now()
        // toMinutes truncates: an age of 5 min 59 s yields 5 and still takes the event path, while
        // 6 minutes takes the message path.
        val durationInMinutes = Duration.between(notificationPayload.eventDate, now).toMinutes()

        // Notifications older than five minutes are resolved from the message history instead of the event feed
        return when {
            durationInMinutes > 5 -> {
                fetchMessagesAndCreateNotificationResults(notificationPayload)
            }

            else -> {
                val latestEvents = processEventsAndCreateNotificationResults(notificationPayload)

                if (latestEvents is AxpFailureResult) {
                    return AxpFailureResult(latestEvents.error)
                }

                if (latestEvents is AxpSuccessResult && latestEvents.value.isNotEmpty()) {
                    // An event whose ID equals the payload's ID is returned alone, even when other
                    // new events arrived.
                    val matchingEvent = (latestEvents.value).firstOrNull { it.first == notificationPayload.eventId }
                    if (matchingEvent != null) {
                        return AxpSuccessResult(listOf(matchingEvent.second))
                    } else {
                        // Without an exact match, every new event dated at or after the payload
                        // date is returned, and events with no date are dropped.
                        return AxpSuccessResult((latestEvents.value).map { it.second }.filter {
                            it.eventDate != null && !it.eventDate!!.isBefore(notificationPayload.eventDate)
                        })
                    }
                } else {
                    // No qualifying new events, so the result falls back to the recent messages.
                    fetchMessagesAndCreateNotificationResults(notificationPayload)
                }
            }
        }
    }

    private suspend fun fetchMessagesAndCreateNotificationResults(notificationPayload: NotificationPayload): AxpResult<List<NotificationResult>> {
        val messages = fetchLastFiveMessages(
            conversationId = notificationPayload.conversationId,
            sessionId = notificationPayload.sessionId
        )

        return when (messages) {
            is AxpSuccessResult -> AxpSuccessResult(messages.value.filter {
                it.receivedAt != null && !it.receivedAt!!.isBefore(notificationPayload.eventDate)
            }.filter {
                it.senderParticipant.participantType != ParticipantType.CUSTOMER
            }.map {
                NotificationResult(
                    it.receivedAt,
                    it.senderParticipant,
                    it,
                    NotificationType.MESSAGE_ARRIVED,
                )
            })
            is AxpFailureResult -> AxpFailureResult(messages.error)
        }

    }

    private suspend fun processEventsAndCreateNotificationResults(notificationPayload: NotificationPayload): AxpResult<List<Pair<String, NotificationResult>>> {
        val newEvents = fetchLatestEvents(notificationPayload.sessionId)

        return when (newEvents) {
            is AxpSuccessResult -> AxpSuccessResult(newEvents.value.filter {
                // The payload's own event is kept even when it is dated before the payload date.
                !it.eventDate.isBefore(notificationPayload.eventDate) || it.eventId == notificationPayload.eventId
            }.map {
                it.eventId to getNotificationResultFromEvent(
                    it
                )
            })

            is AxpFailureResult -> AxpFailureResult(newEvents.error)
        }
    }

    private fun getNotificationResultFromEvent(eventResponse: Event): NotificationResult {
        val participant = eventResponse.participant?.asCoreParticipant()
        // A message is built only when the event has a participant, and building it requires the
        // event's conversationId.
        val message = participant?.let { eventResponse.message?.asCoreMessage(it, eventResponse.conversationId!!) }
        val dateTime = eventResponse.eventDate
        val type = eventResponse.eventType.asNotificationType()
        return NotificationResult(dateTime, participant, message, type)

    }
}
