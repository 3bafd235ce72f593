/*
 * A messaging dialog bound to one engagement. It hands message sending to subSession and joining
 * to the messaging API taken from the module session. Reads and writes of status go through
 * internalDialogStatus via updateDialogStatus. shouldJoin starts true and becomes false only after
 * a join succeeds.
 */
package com.jaltatia.axp.client.sdk.messaging.internal

import com.jaltatia.axp.client.sdk.core.AxpResult
import com.jaltatia.axp.client.sdk.core.DialogStatus
import com.jaltatia.axp.client.sdk.core.Participant
import com.jaltatia.axp.client.sdk.core.internal.AxpChannel
import com.jaltatia.axp.client.sdk.core.internal.ConversationForModules
import com.jaltatia.axp.client.sdk.core.internal.ConversationImpl
import com.jaltatia.axp.client.sdk.messaging.Message
import com.jaltatia.axp.client.sdk.messaging.MessageBody
import java.time.OffsetDateTime

internal class MessagingDialogImpl(
    moduleSession: MessagingUserSession,
    dialogId: String,
    status: DialogStatus,
    override var conversation: ConversationForModules,
    override val createdAt: OffsetDateTime,
    override var lastUpdatedAt: OffsetDateTime,
    override val engagementId: String,
) : AbstractChatDialog(moduleSession, dialogId, status) {

    /**
     * Seeded from the constructor status, so reads are correct before any update.
     */
    private var internalDialogStatus: DialogStatus = status
    override var status: DialogStatus
        get() = internalDialogStatus
        /**
         * Routing through updateDialogStatus means an override of that method sees every
         * assignment.
         */
        protected set(value) {
            updateDialogStatus(value)
        }

    private var axpMessagingApi: AxpMessagingApi = moduleSession.axpMessagingApi

    override var shouldJoin: Boolean = true

    /**
     * Assumes the conversation is a ConversationImpl. The cast fails otherwise.
     */
    override suspend fun sendMessage(message: String, parentMessageId: String?): AxpResult<Message> =
        subSession.sendPlainTextMessage(conversation as ConversationImpl, message, parentMessageId)

    /**
     * Unlike the plain-text overload, this passes the conversation without casting it.
     */
    override suspend fun sendMessage(body: MessageBody, parentMessageId: String?): AxpResult<Message> =
        subSession.sendRichMediaMessage(conversation, body, parentMessageId)

    override fun endDialog() {
    }

    /**
     * Converting to a set collapses duplicate participants, and the cast throws for any other
     * conversation type.
     */
    override fun syncParticipantList(participants: List<Participant>) =
        (conversation as ConversationImpl).syncParticipants(participants.toSet(), AxpChannel.MESSAGING)

    /**
     * Uses the sub-session id, this dialog id and the engagement id. On failure shouldJoin stays
     * true.
     */
    override suspend fun join() = axpMessagingApi.invokeJoinEngagement(
        subSession.sessionId,
        dialogId,
        engagementId,
    ).onSuccess {
        shouldJoin = false
    }

    override fun updateDialogStatus(status: DialogStatus) {
        internalDialogStatus = status
    }
}
