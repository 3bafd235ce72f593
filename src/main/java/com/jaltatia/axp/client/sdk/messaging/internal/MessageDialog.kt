package com.jaltatia.axp.client.sdk.messaging.internal

import com.jaltatia.axp.client.sdk.core.AxpResult
import com.jaltatia.axp.client.sdk.core.DialogStatus
import com.jaltatia.axp.client.sdk.core.Participant
import com.jaltatia.axp.client.sdk.messaging.Message
import com.jaltatia.axp.client.sdk.messaging.MessageBody
import com.jaltatia.axp.client.sdk.messaging.model.Engagement
import java.time.OffsetDateTime

/**
 * Internal interface of a messaging dialog.
 */
internal interface MessageDialog : MessagingDialog {
    override val engagementId: String
    override val createdAt: OffsetDateTime
    override val lastUpdatedAt: OffsetDateTime
    /** Whether the customer still has to join the dialog */
    override var shouldJoin: Boolean

    /**
     * Plain-text overload; a null parentMessageId means no parent message is referenced.
     */
    suspend fun sendMessage(message: String, parentMessageId: String? = null): AxpResult<Message>

    /**
     * Structured-body overload taking the same optional parent id.
     */
    suspend fun sendMessage(body: MessageBody, parentMessageId: String? = null): AxpResult<Message>

    /**
     * Requests to join the dialog.
     */
    suspend fun join(): AxpResult<Engagement>

    /**
     * Update the list of participants in the dialog.
     * @param participants Complete list of participants for the dialog.
     */
    fun syncParticipantList(participants: List<Participant>)

    /**
     * Sets the status directly, without suspending, unlike join and sendMessage.
     */
    fun updateDialogStatus(status: DialogStatus)
}
