/*
 * Declares the suspending messaging operations: fetching events for a session, creating or joining
 * an engagement, sending a message, listing a conversation's messages page by page and uploading
 * an attachment, each wrapping its outcome in an AxpResult of the matching model type.
 */
package com.jaltatia.axp.client.sdk.messaging.internal

import com.jaltatia.axp.client.sdk.core.AxpResult
import com.jaltatia.axp.client.sdk.core.OrderBy
import com.jaltatia.axp.client.sdk.messaging.AttachmentMessageBody
import com.jaltatia.axp.client.sdk.messaging.model.Engagement
import com.jaltatia.axp.client.sdk.messaging.model.Event
import com.jaltatia.axp.client.sdk.messaging.model.MessageSent
import com.jaltatia.axp.client.sdk.messaging.model.MessagesPage
import com.jaltatia.axp.client.sdk.messaging.model.SendMessage
import com.jaltatia.axp.client.sdk.messaging.model.UploadMediaResponse

internal interface AxpMessagingApi {

    /**
     * lastEventId may be null, so a caller can ask for events without naming an earlier one.
     */
    suspend fun invokeGetEvents(
        sessionId: String,
        lastEventId: String?
    ): AxpResult<List<Event>>

    /**
     * Callers may omit engagementParameters, which then defaults to null.
     */
    suspend fun invokeCreateEngagement(
        sessionId: String,
        engagementParameters: Map<String, String>? = null
    ): AxpResult<Engagement>

    suspend fun invokeJoinEngagement(
        sessionId: String,
        dialogId: String,
        engagementId: String
    ): AxpResult<Engagement>

    suspend fun invokeSendMessage(
        engagementId: String,
        sendMessage: SendMessage
    ): AxpResult<MessageSent>

    /**
     * pageSize and pageNumber pick one page, sorted by orderBy.
     */
    suspend fun invokeListConversationMessages(
        conversationId: String,
        sessionId: String,
        pageSize: Int,
        pageNumber: Int,
        orderBy: OrderBy
    ): AxpResult<MessagesPage>

    suspend fun invokeUploadAttachment(
        engagementId: String,
        messageBody: AttachmentMessageBody
    ): AxpResult<UploadMediaResponse>
}
