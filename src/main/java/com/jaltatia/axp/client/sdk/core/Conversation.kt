package com.jaltatia.axp.client.sdk.core

import com.jaltatia.axp.client.sdk.core.internal.AxpChannel

import kotlinx.coroutines.flow.StateFlow

/**
 * Represents conversation between agents, participants and other entities enabling intercommunication.
 */
interface Conversation {
    /**
     * @return Identifier of the Conversation.
     */
    val conversationId: String
    /**
     * @return [UserSession] that created this conversation
     */
    val session: UserSession

    /**
     * @return List of participant entities.
     *
     * TODO we need to clarify what does this list contains (users, bots, agents etc.).
     */
    val participants: Set<Participant>

    /**
     * The return type is nullable, so callers must handle the case where no participant has this
     * id.
     */
    fun getParticipantById(participantId: String): Participant?

    val participantsFlow: StateFlow<Set<Participant>>

    /**
     * @param channel Channel to select participants for.
     * @return Participants of the given [channel].
     */
    fun participants(channel: AxpChannel): Set<Participant>

    /**
     * Register a listener for participants changes.
     * It is possible to register no more than one listener at a time.
     * Unregister the listener with `removeParticipantsChangedListener` function.
     * @param listener New listener that will be called on participants changes.
     * @throws IllegalStateException if a listener has already been registered.
     *
     * TODO link register and unregister functions with @see
     */
    fun addParticipantsChangedListener(listener: FieldChangedListener<Set<Participant>>)

    /**
     * Removes state listener.
     * Listener passed in this function call should be the same as listener passed when function
     * `addParticipantsChangedListener` was called.
     *
     * @param listener Listener that will be removed.
     * @throws IllegalStateException if this `listener` is not registered or is already removed.
     */
    fun removeParticipantsChangedListener(listener: FieldChangedListener<Set<Participant>>)

    /**
     * Context parameters that can be passed by client applications.
     * It is possible to set this variable only once per conversation.
     * WARNING: Attempt to set this variable more than once raises IllegalArgumentException.
     */
    var contextParameters: Map<String, String>?
}
