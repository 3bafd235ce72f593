package com.jaltatia.axp.client.sdk.messaging.internal

import com.jaltatia.axp.client.sdk.core.ParticipantType
import com.jaltatia.axp.client.sdk.core.Participant
import com.jaltatia.axp.client.sdk.core.internal.AxpChannel
import com.jaltatia.axp.client.sdk.core.internal.ConversationImpl
import com.jaltatia.axp.client.sdk.core.internal.DialogType
import com.jaltatia.axp.client.sdk.messaging.AxpMessaging
import com.jaltatia.axp.client.sdk.messaging.Message
import com.jaltatia.axp.client.sdk.messaging.model.Event
import com.jaltatia.axp.client.sdk.messaging.model.Event.EventType
import org.slf4j.LoggerFactory
import kotlin.reflect.KFunction
import kotlin.reflect.KSuspendFunction3

/**
 * Processes and dispatches events to appropriate session-specific handlers.
 *
 * Routes different types of events (server events, messages, polling status)
 * to their respective handlers and manages engagement callbacks.
 *
 * @property session The session to dispatch events for
 */
internal class EventDispatcher(private val session: MessagingUserSession) {
    private val logger = LoggerFactory.getLogger(EventDispatcher::class.java.simpleName)
    /**
     * Either setter turns this on, even if the other method is still null. Only
     * removeSessionMethods turns it off.
     */
    internal var shouldDispatch = false
    /**
     * Callers must pass a suspend function taking (engagementId, EngagementUpdateType,
     * Participant) and returning Boolean. It is cast to that shape each time it is invoked.
     */
    private var engagementUpdateMethod: KFunction<Boolean>? = null
    private var engagementTerminateMethod: ((engagementId: String, conversationId: String) -> Unit)? = null

    /**
     * Dispatches a list of events to their appropriate handlers.
     *
     * @param events The events to process and dispatch
     */
    suspend fun dispatchEvents(events: List<EventWrapper>) {
        // While disabled, the whole batch is dropped rather than queued, so events arriving before
        // a setter runs or after removeSessionMethods are lost.
        if (!shouldDispatch) {
            logger.debug(EVENT_DISPATCHING_DISABLED)
            return
        }

        // Events are handled in list order. An exception from one event, such as a missing field
        // hit by a !! below, stops the rest of the batch.
        for (event in events) {
            when (event) {
                is ServerEventWrapper -> processServerEvent(event.event)
                is MessageEventWrapper -> processMessageEvent(event.message)
                is PollingStatusWrapper -> AxpMessaging.updateEventState(event.status)
            }
        }
    }

    /**
     * Processes server events based on event type.
     *
     * @param event The server event to process
     */
    private suspend fun processServerEvent(event: Event) {
        when(event.eventType) {
            // A missing message, participant or conversationId throws, which aborts the remaining
            // events in the batch.
            EventType.MESSAGE ->
                processMessageEvent(event.message!!.asCoreMessage(event.participant!!.asCoreParticipant(), event.conversationId!!))
            EventType.PARTICIPANT_ADDED ->
                processParticipantAddedEvent(event.asParticipantEventPayload())
            EventType.PARTICIPANT_DISCONNECTED ->
                processParticipantDisconnectedEvent(event.asParticipantEventPayload())
            EventType.ENGAGEMENT_ERROR -> {
                logger.error("Error in creating engagement: {}", event.engagementId)
                // Without an engagementId the error is only logged and nothing is terminated. A
                // null conversationId throws here.
                event.engagementId?.let { engagementId ->
                    engagementTerminateMethod?.invoke(engagementId, event.conversationId!!)
                }
            }
            EventType.ENGAGEMENT_CREATED ->
                logger.debug("{}, sessionId: {}, engagementId: {}", ENGAGEMENT_CREATED, event.sessionId, event.engagementId)
            else -> Unit // Other event types are ignored
        }
    }

    /**
     * Processes message events and notifies appropriate listeners.
     *
     * @param message The message to process
     */
    private suspend fun processMessageEvent(message: Message) {
        logger.debug(
            "{}, messageId: {}, senderParticipantId: {}, senderParticipantType: {}",
            PROCESSING_MESSAGE_EVENT, message.messageId, message.senderParticipant.participantId, message.senderParticipant.participantType
        )

        when (message.senderParticipant.participantType) {
            // A customer-sent message is reported on the delivered flows and listeners, while any
            // other sender counts as an arrival. If no flow or listener is registered for the
            // conversationId, nothing is notified.
            ParticipantType.CUSTOMER -> {
                session.messageDeliveredSharedFlows[message.conversationId]?.emit(message)
                session.messageDeliveredListeners[message.conversationId]?.forEach { it.onFieldChanged(message) }
            }
            else -> {
                session.messageArrivedSharedFlows[message.conversationId]?.emit(message)
                session.messageArrivedListeners[message.conversationId]?.forEach { it.onFieldChanged(message) }
            }
        }
    }

    /**
     * Processes participant disconnection events.
     *
     * @param sourceEventData The event data containing participant information
     */
    private suspend fun processParticipantDisconnectedEvent(sourceEventData: ParticipantEventPayload) {
        // Update engagement state
        val operationResult = (engagementUpdateMethod as KSuspendFunction3<String, EngagementUpdateType, Participant, Boolean>?)
            ?.invoke(sourceEventData.engagementId, EngagementUpdateType.REMOVE_PARTICIPANT, sourceEventData.participant)

        // A null result means no update method is set. The `true ==` check treats null the same as
        // false, so the conversation is left unchanged.
        if (true == operationResult) {
            // Update the source of truth
            val eventConversation = session.conversations.firstOrNull { it.conversationId == sourceEventData.conversationId }
            if (eventConversation != null) {
                (eventConversation as ConversationImpl).removeParticipant(sourceEventData.participant, AxpChannel.MESSAGING)

                // When the customer leaves, the messaging dialog is cleared first and then
                // everything else on the conversation.
                if(sourceEventData.participant.participantType == ParticipantType.CUSTOMER){
                    eventConversation.clearDialog(DialogType.MESSAGING)
                    eventConversation.clearAll()
                }

            }
        } else {
            logger.info("Failed to update engagement, sessionId: {}, engagementId: {}", sourceEventData.sessionId, sourceEventData.engagementId)
        }
    }

    /**
     * Processes participant addition events.
     *
     * @param sourceEventData The event data containing participant information
     */
    private suspend fun processParticipantAddedEvent(sourceEventData: ParticipantEventPayload) {
        // Update engagement state
        val operationResult = (engagementUpdateMethod as KSuspendFunction3<String, EngagementUpdateType, Participant, Boolean>?)
            ?.invoke(sourceEventData.engagementId, EngagementUpdateType.ADD_PARTICIPANT, sourceEventData.participant)

        // A null result from an unset update method counts as failure here, so the participant is
        // not added to the conversation.
        if (true == operationResult) {
            // Update the source of truth
            val eventConversation = session.conversations.firstOrNull { it.conversationId == sourceEventData.conversationId }
            if (eventConversation != null) {
                (eventConversation as ConversationImpl).addParticipant(sourceEventData.participant, AxpChannel.MESSAGING)
            }
        } else {
            logger.info("Failed to update engagement, sessionId: {}, engagementId: {}", sourceEventData.sessionId, sourceEventData.engagementId)
        }
    }

    /**
     * Sets the engagement update method for handling engagement state updates.
     *
     * @param method The function to call for engagement updates
     */
    fun setEngagementUpdateMethod(method: KFunction<Boolean>) {
        this.engagementUpdateMethod = method
        this.shouldDispatch = true
    }

    /**
     * Sets the engagement termination method for handling engagement errors.
     * 
     * @param method The function to call when engagement errors occur
     */
    fun setEngagementTerminateMethod(method: (String, String) -> Unit) {
        this.engagementTerminateMethod = method
        this.shouldDispatch = true
    }
    
    /**
     * Clears all event handler references.
     */
    fun removeSessionMethods() {
        engagementUpdateMethod = null
        engagementTerminateMethod = null
        shouldDispatch = false
    }
}
