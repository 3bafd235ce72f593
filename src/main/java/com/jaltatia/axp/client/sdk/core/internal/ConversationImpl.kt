/*
 * Keeps the in-memory state of one conversation within a session: dialogs keyed by type, validated
 * context parameters, and participants tracked both overall and per channel. Participant changes
 * go through addParticipant, removeParticipant and syncParticipants, which rewrite the per-channel
 * map, replace the StateFlow value and then call every registered listener with the new set.
 * Dialogs are linked with addDialog, which also points the dialog back here, and unlinked with
 * clearDialog. The maps and listener set are plain collections with no synchronization.
 */
package com.jaltatia.axp.client.sdk.core.internal

import com.jaltatia.axp.client.sdk.core.Dialog
import com.jaltatia.axp.client.sdk.core.FieldChangedListener
import com.jaltatia.axp.client.sdk.core.Participant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.util.EnumMap

internal class ConversationImpl(
    override val session: UserSessionForModules,
    override val conversationId: String,
    initialParticipants: Collection<Participant> = emptySet()
) : ConversationForModules {

    val log: Logger = LoggerFactory.getLogger("Conversation")

    /**
     * Not stored: each read returns the session's scope, so the conversation has no scope of its
     * own.
     */
    val coroutineScope: CoroutineScope get() = session.coroutineScope

    /**
     * EnumMap holds at most one dialog per DialogType; adding another of the same type replaces
     * it.
     */
    private val _dialogs: MutableMap<DialogType, SessionDialogForModules<*>> =
        EnumMap(DialogType::class.java) // NOSONAR

    val dialogs: Set<Dialog> get() = _dialogs.values.toSet()

    private var internalContextParameters: Map<String, String>? = null

    override var contextParameters: Map<String, String>?
        get() = internalContextParameters
        set(contextParameters) {
            // A non-null map failing isOptionalMappedData with these limits throws before
            // assignment, so the previous parameters stay; null skips the check and clears them.
            if (contextParameters != null && !contextParameters.isOptionalMappedData(
                    maxPairs = 20,
                    maxKeyLength = 64,
                    maxValueLength = 256
                )
            ) throw IllegalArgumentException("Context Parameters should be of type {key: string (64 max length) -> value: string (256 max length)} with maximum 20 records")
            internalContextParameters = contextParameters
        }

    /**
     * Initial participants go into the overall set only, so participants(channel) stays empty for
     * them until a channel method adds them.
     */
    private val _participantsFlow: MutableStateFlow<Set<Participant>> = MutableStateFlow(initialParticipants.toSet())
    override val participantsFlow: StateFlow<Set<Participant>> = _participantsFlow.asStateFlow()

    private val participantsListeners: MutableSet<FieldChangedListener<Set<Participant>>> = mutableSetOf()

    override val participants: Set<Participant> get() = participantsFlow.value

    override fun getParticipantById(participantId: String): Participant? =
        participants.find { it.participantId == participantId }

    /**
     * A participant may be listed under several channels yet appears once in the overall set.
     */
    private val participantChannelMap: MutableMap<AxpChannel, Set<Participant>> = EnumMap(AxpChannel::class.java)

    override fun participants(channel: AxpChannel): Set<Participant> {
        return participantChannelMap[channel] ?: emptySet()
    }

    override fun addParticipantsChangedListener(listener: FieldChangedListener<Set<Participant>>) {
        this.participantsListeners.add(listener)
    }

    override fun removeParticipantsChangedListener(listener: FieldChangedListener<Set<Participant>>) {
        this.participantsListeners.remove(listener)
    }

    override fun toString(): String = "<Conversation $conversationId>"

    /* internal api */

    fun dialogByType(dialogType: DialogType) = _dialogs[dialogType]

    fun addDialog(type: DialogType, dialog: SessionDialogForModules<*>) {
        _dialogs[type] = dialog
        dialog.conversation = this
    }


    /**
     * Overall, a new object with a known id replaces the old one, but the channel set keeps the
     * older one: with A(id1) in both, adding A2(id1) makes overall {A2} while distinctBy leaves
     * the channel at {A}.
     */
    fun addParticipant(participant: Participant, channel: AxpChannel) {
        participantChannelMap[channel] =
            (participantChannelMap.getOrDefault(channel, emptySet()) + participant).distinctBy { it.participantId }
                .toSet()

        _participantsFlow.value = (_participantsFlow.value.filter { it.participantId != participant.participantId }
                + participant)
            .distinctBy { it.participantId }.toSet()

        // Listeners run synchronously in registration order with the same set, even when nothing
        // changed.
        participantsListeners.forEach { listener ->
            listener.onFieldChanged(_participantsFlow.value)
        }
    }

    /**
     * Removing from one channel also drops the id from the overall set, even if another channel
     * still lists the participant.
     */
    fun removeParticipant(participant: Participant, channel: AxpChannel) {
        participantChannelMap[channel] =
            (participantChannelMap[channel]?.filter { it.participantId != participant.participantId }
                ?.toSet() ?: emptySet()
                    ).distinctBy { it.participantId }.toSet()

        _participantsFlow.value =
            _participantsFlow.value.filter { it.participantId != participant.participantId }
                .distinctBy { it.participantId }.toSet()

        participantsListeners.forEach { listener ->
            listener.onFieldChanged(_participantsFlow.value)
        }
    }

    /**
     * Sync participants from any backend source of truth using the updated participants list without
     * losing the agents who are already in the conversation
     *
     * @param updatedParticipantList Updated participant list in conversation
     */
    fun syncParticipants(updatedParticipantList: Set<Participant>, channel: AxpChannel) {
        // Channel members missing from the update are kept, since updateParticipant only re-adds
        // them if absent overall; members present in it are removed, then re-added by the loop
        // below with the updated object. Example: channel {A, B}, update {B2, C} ends as {A, B2,
        // C}, and B causes two listener calls.
        participantChannelMap[channel]?.forEach { participant ->
            val exists =
                updatedParticipantList.find { updatedParticipant -> updatedParticipant.participantId == participant.participantId }
            if (exists == null) updateParticipant(participant, channel)
            else removeParticipant(participant, channel)
        }

        // add all new participants to agents if not already present
        updatedParticipantList.forEach { participant ->
            if (participants.find { it.participantId == participant.participantId } == null) addParticipant(
                participant,
                channel
            )
        }

    }

    /**
     * Puts the participant back only if its id has vanished from the overall set, such as after
     * removal through another channel.
     */
    private fun updateParticipant(participant: Participant, channel: AxpChannel) {
        if (participants.find { it.participantId == participant.participantId }
            == null) addParticipant(participant, channel)
    }

    /**
     * Leaves the dialog's conversation back-reference set by addDialog untouched.
     */
    override fun clearDialog(type: DialogType) {
        _dialogs.remove(type)
    }

}
