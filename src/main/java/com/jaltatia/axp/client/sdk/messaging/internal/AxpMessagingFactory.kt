package com.jaltatia.axp.client.sdk.messaging.internal

import com.jaltatia.axp.client.sdk.core.AxpFailureResult
import com.jaltatia.axp.client.sdk.core.AxpResult
import com.jaltatia.axp.client.sdk.core.AxpSuccessResult
import com.jaltatia.axp.client.sdk.core.InternalServerError
import com.jaltatia.axp.client.sdk.core.MissingResponseBody
import com.jaltatia.axp.client.sdk.core.OrderBy
import com.jaltatia.axp.client.sdk.core.WrappedThrowable
import com.jaltatia.axp.client.sdk.core.internal.AxpClientSdkForModules
import com.jaltatia.axp.client.sdk.core.internal.AxpModuleFactory
import com.jaltatia.axp.client.sdk.core.internal.UserSessionForModules
import com.jaltatia.axp.client.sdk.core.internal.asAxpResult
import com.jaltatia.axp.client.sdk.core.internal.asSdkError
import com.jaltatia.axp.client.sdk.core.internal.getAssertedSdk
import com.jaltatia.axp.client.sdk.messaging.AttachmentMessageBody
import com.jaltatia.axp.client.sdk.messaging.AxpMessaging
import com.jaltatia.axp.client.sdk.messaging.api.ConversationsApi
import com.jaltatia.axp.client.sdk.messaging.api.EngagementsApi
import com.jaltatia.axp.client.sdk.messaging.api.PresignedURLApi
import com.jaltatia.axp.client.sdk.messaging.api.SessionsApi
import com.jaltatia.axp.client.sdk.messaging.invoker.infrastructure.Serializer
import com.jaltatia.axp.client.sdk.messaging.model.CreateEngagement
import com.jaltatia.axp.client.sdk.messaging.model.Engagement
import com.jaltatia.axp.client.sdk.messaging.model.Event
import com.jaltatia.axp.client.sdk.messaging.model.GenerateUploadUrl
import com.jaltatia.axp.client.sdk.messaging.model.JoinEngagement
import com.jaltatia.axp.client.sdk.messaging.model.MessageSent
import com.jaltatia.axp.client.sdk.messaging.model.MessagesPage
import com.jaltatia.axp.client.sdk.messaging.model.SendMessage
import com.jaltatia.axp.client.sdk.messaging.model.UploadMediaResponse
import com.jaltatia.axp.client.sdk.util.exceptionSummary
import com.squareup.moshi.Moshi

import java.io.IOException

import kotlinx.coroutines.launch

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

import org.slf4j.LoggerFactory

/**
 * The `AxpMessagingFactory` class is the module factory for the messaging module.
 *
 */
internal class AxpMessagingFactory(val sdk: AxpClientSdkForModules) :
    AxpModuleFactory,
    AxpMessagingApi {
    private val log = LoggerFactory.getLogger("AxpMessagingFactory")
    /**
     * All four services share the same base path and serializer. Every call below also passes the
     * same "messaging-integrations" path segment.
     */
    private val sessionsApi: SessionsApi = sdk.createService(SessionsApi::class.java,
        DIGITAL_CHAT_BASE_PATH, Serializer.moshi)
    private val conversationsApi: ConversationsApi = sdk.createService(ConversationsApi::class.java,
        DIGITAL_CHAT_BASE_PATH, Serializer.moshi)
    private val engagementsApi: EngagementsApi = sdk.createService(EngagementsApi::class.java,
        DIGITAL_CHAT_BASE_PATH, Serializer.moshi)
    private val preSignedUrlApi: PresignedURLApi = sdk.createService(PresignedURLApi::class.java,
        DIGITAL_CHAT_BASE_PATH, Serializer.moshi)
    /**
     * This is a separate instance from Serializer.moshi, and only the attachment upload response
     * is parsed with it.
     */
    private val moshi: Moshi = Moshi.Builder().build()

    /**
     * Gets the integration ID.
     *
     * @return The integration ID.
     */
    val integrationId: String
        get() = sdk.integrationId

    /**
     * Initializes the chatSession when the latest user session is initialized.
     *
     * @param session the latest initialized user session
     */
    override suspend fun onSessionInitialized(session: UserSessionForModules) {
        // The also block runs before this assignment completes, so both coroutines are launched
        // before AxpMessaging.chatSession points to the new object. Any earlier chat session is
        // replaced without being cleared.
        AxpMessaging.chatSession = MessagingUserSession(this,
            getAssertedSdk(),
            session.sessionId,
            session.participantId,
            session.conversations).also { chatSession ->

            chatSession.session = session
            // The scope must be set before the launches below, because they use
            // chatSession.coroutineScope.
            chatSession.coroutineScope = session.coroutineScope
            // Polling runs in its own coroutine, so it starts without waiting for the join below.
            chatSession.coroutineScope.launch {
                chatSession.pollSession()
            }
            // Only the first dialog is joined; any further dialogs in the session are ignored.
            if (session.dialogs.isNotEmpty()) {
                chatSession.coroutineScope.launch {
                    chatSession.joinAndStartPolling(dialogDataForModules = session.dialogs.first())
                }
            }
        }
    }

    /**
     * Updates the chatSession when the a new user session is obtained from the AXP server.
     *
     * @param newSession The new user session.
     */
    override suspend fun onSessionChanged(newSession: UserSessionForModules) {
        // This does nothing if onSessionInitialized never ran or onSdkShutdown already cleared the
        // chat session.
        AxpMessaging.chatSession?.let { chatSession ->
            chatSession.session = newSession
            chatSession.sessionId = newSession.sessionId
            // The scope is swapped before any launch below, so the new coroutines belong to the
            // new session's scope.
            chatSession.coroutineScope = newSession.coroutineScope

            // With a dialog already active, it rejoins the dialog of the new session's engagement,
            // or drops the dialog if there is no engagement. With no active dialog, it joins the
            // first dialog, as onSessionInitialized does.
            if (chatSession.dialog != null) {
                if (newSession.engagementId != null) {
                    chatSession.coroutineScope.launch {
                        // This needs newSession.dialogs to hold a dialog with the same
                        // engagementId, because first throws when none matches. The throw happens
                        // inside the launched coroutine, not in this method.
                        chatSession.joinAndStartPolling(
                            dialogDataForModules = newSession.dialogs.first { it.engagementId == newSession.engagementId})
                    }
                } else {
                    chatSession.dialog = null
                }
            } else if (newSession.dialogs.isNotEmpty()) {
                chatSession.coroutineScope.launch {
                    chatSession.joinAndStartPolling(dialogDataForModules = newSession.dialogs.first())
                }
            }
        }
    }

    /**
     * Resets the AxpMessaging module internal properties while the SDK is being shut down.
     */
    override suspend fun onSdkShutdown() {
        // Details are cleared before the reference is dropped. The safe call makes shutdown a
        // no-op when no chat session exists.
        AxpMessaging.chatSession?.clearSessionDetails()
        AxpMessaging.chatSession = null
    }

    /**
     * Creates an engagement.
     *
     * @param sessionId The session ID associated with the engagement.
     * @param engagementParameters Context information that may optionally be used in the contact center routing process.
     * @return An [AxpResult] containing:
     *         - On success: an [AxpSuccessResult] with [Engagement] upon successful creation of the engagement.
     *         - On failure: an [AxpFailureResult] with [AxpSdkError] detailing the error in the failed request,
     *           which could be due to network issues, API errors, or internal SDK issues.
     */
    override suspend fun invokeCreateEngagement(
        sessionId: String,
        engagementParameters: Map<String, String>?
    ): AxpResult<Engagement> {
        // RuntimeException and IOException are turned into an AxpFailureResult here; other
        // exceptions propagate to the caller.
        return try {
            log.info("Attempting to create engagement for session ID: {}", sessionId)
            val body = CreateEngagement(sessionId = sessionId, engagementParameters = engagementParameters)
            engagementsApi.createEngagement(MESSAGING_INTEGRATION_TYPE, integrationId, body).asAxpResult
        } catch (re: RuntimeException) {
            log.warn("Create engagement failed for session ID {}: {}", sessionId, re.exceptionSummary)
            AxpFailureResult(re.asSdkError)
        } catch (e: IOException) {
            log.warn("Create engagement failed for session ID {}: {}", sessionId, e.message)
            AxpFailureResult(WrappedThrowable(e))
        }
    }

    /**
     * Joins an engagement.
     *
     * @param sessionId Identifies the contact center session.
     * @param dialogId The dialog ID associated with the engagement.
     * @param engagementId The engagement ID the customer wants to join.
     * @return An [AxpResult] containing:
     *         - On success: an [AxpSuccessResult] with [Engagement] upon successful joining of the engagement.
     *         - On failure: an [AxpFailureResult] with [AxpSdkError] detailing the error in the failed request,
     *           which could be due to network issues, API errors, or internal SDK issues.
     */
    override suspend fun invokeJoinEngagement(sessionId: String, dialogId: String, engagementId: String): AxpResult<Engagement> {
        return try {
            log.info("Attempting to join engagement. Session ID: {}, Dialog ID: {}, Engagement ID: {}",
                sessionId, dialogId, engagementId)
            val body = JoinEngagement(dialogId = dialogId, sessionId = sessionId)
            engagementsApi.joinEngagement(MESSAGING_INTEGRATION_TYPE, integrationId, engagementId, body).asAxpResult
        } catch (re: RuntimeException) {
            log.warn("Failed to join engagement. Session ID: {}, Dialog ID: {}, Engagement ID: {}. Error: {}", sessionId, dialogId, engagementId, re.exceptionSummary)
            AxpFailureResult(re.asSdkError)
        } catch (e: IOException) {
            log.warn("Failed to join engagement. Session ID: {}, Dialog ID: {}, Engagement ID: {}. Error: {}", sessionId, dialogId, engagementId, e.message)
            AxpFailureResult(WrappedThrowable(e))
        }
    }

    /**
     * Sends a message to the messaging service.
     *
     * This method sends a message using the provided engagement ID and message body.
     * On success, it returns an AxpResult containing the sent message's ID and timestamp.
     * On failure, it returns an AxpResult containing an AxpSdkError with an appropriate error type.
     *
     * @param engagementId The identifier of the engagement associated with the message.
     * @param sendMessage The message body containing the message content.
     * @return An AxpResult containing either:
     *         - On success: An AxpSuccessResult with MessageSent object containing the message
     *          ID and timestamp.
     *         - On failure: An AxpFailureResult with AxpSdkError object detailing the error
     *          which could be due to a runtime exception or unexpected failure.
     */
    override suspend fun invokeSendMessage(engagementId: String, sendMessage: SendMessage): AxpResult<MessageSent> {
        return try {
            engagementsApi.sendMessage(MESSAGING_INTEGRATION_TYPE, integrationId, engagementId, sendMessage).asAxpResult
        } catch (re: RuntimeException) {
            log.warn("Failed to send message. Engagement ID: {}, Error: {}", engagementId, re.exceptionSummary)
            AxpFailureResult(re.asSdkError)
        } catch (e: IOException) {
            log.warn("Failed to send message. Engagement ID: {}, Error: {}", engagementId, e.message)
            AxpFailureResult(WrappedThrowable(e))
        }
    }

    /**
     * Fetches a list of messages for a given conversation ID. It retrieves only the specified chunk
     * of data, with this chunk defined by the page number and limit of messages per page.
     *
     * @param conversationId The unique identifier for the conversation.
     * @param sessionId The unique identifier for the session.
     * @param pageSize Number of messages to fetch per page.
     * @param pageNumber The page number to fetch.
     * @param orderBy The order in which the messages are returned.
     * @return An [AxpResult] containing either:
     *         - On success: An [AxpSuccessResult] with [MessagesPage] containing
     *         list of messages for the given conversation ID.
     *         - On failure: An [AxpFailureResult] with [AxpSdkError] detailing the error
     *          which could be due to a runtime exception or unexpected failure.
     */
    override suspend fun invokeListConversationMessages(
        conversationId: String,
        sessionId: String,
        pageSize: Int,
        pageNumber: Int,
        orderBy: OrderBy
    ): AxpResult<MessagesPage> {
        return try {
            log.info("Calling listConversationMessages, conversationId: {}, sessionId: {}", conversationId, sessionId)
            // The OrderBy is sent as its value string, and paging is passed through unchanged.
            conversationsApi.listConversationMessages(
                MESSAGING_INTEGRATION_TYPE, integrationId, conversationId, sessionId, pageSize, pageNumber,
                orderBy.value).asAxpResult
        } catch (re: RuntimeException) {
            log.warn("Failed to fetch older messages. ConversationId: {}, Error: {}", conversationId, re.exceptionSummary)
            AxpFailureResult(re.asSdkError)
        } catch (e: IOException) {
            log.warn("Failed to fetch older messages. ConversationId: {}, Error: {}", conversationId, e.message)
            AxpFailureResult(WrappedThrowable(e))
        }
    }

    /**
     * Uploads an attachment to the specified engagement.
     *
     * This method generates a pre-signed URL for uploading the attachment and then uploads
     * the file using the generated URL.
     *
     * @param engagementId The identifier of the engagement to be associated with the attachment.
     * @param messageBody The message body containing the file to upload to the provided engagementId.
     * @return An AxpResult containing either:
     *         - On success: An AxpSuccessResult with [UploadMediaResponse] object containing
     *           file id, file type, file name of the uploaded attachment.
     *         - On failure: An AxpFailureResult with AxpSdkError object detailing the error
     *           which could be due to a runtime exception or unexpected failure.
     */
    override suspend fun invokeUploadAttachment(engagementId: String, messageBody: AttachmentMessageBody): AxpResult<UploadMediaResponse> {
        return try {
            val fileName = messageBody.uploadedAttachment.name
            val fileSize = messageBody.uploadedAttachment.size
            val fileType = messageBody.uploadedAttachment.type
            // The arguments are positional, so their order must match the GenerateUploadUrl
            // constructor: name, type, size.
            val body = GenerateUploadUrl(fileName, fileType, fileSize)

            // Step one asks the API for a pre-signed URL. The file itself is sent afterwards,
            // straight to that URL.
            val preSignedResult = preSignedUrlApi.generateUploadUrl(
                MESSAGING_INTEGRATION_TYPE, integrationId, engagementId, body
            ).asAxpResult

            when (preSignedResult) {
                is AxpSuccessResult -> {
                    log.debug(PRESIGNED_UPLOAD_URL_FETCHED)
                    val uploadUrl = preSignedResult.value.presignedUrl

                    // The form field is named "mediaFile". The file name comes from the File,
                    // while the content type comes from uploadedAttachment. An unparseable type
                    // gives a null media type, and the part is then sent without one.
                    val mediaBody = MultipartBody.Part.createFormData(
                        UPLOAD_MEDIA_FILE_KEY,
                        messageBody.file.name,
                        messageBody.file.asRequestBody(messageBody.uploadedAttachment.type.toMediaTypeOrNull())
                    )

                    val requestBody = MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addPart(mediaBody)
                        .build()

                    val request = Request.Builder()
                        .url(uploadUrl)
                        .post(requestBody)
                        .build()

                    // The upload bypasses the generated API services and uses sdk.httpClient
                    // directly, so the base path above does not apply to it. execute() blocks the
                    // calling thread until the response arrives.
                    val response = sdk.httpClient.newCall(request).execute()
                    if (response.isSuccessful) {
                        log.debug(ATTACHMENT_UPLOAD_SUCCESSFUL)
                        // string() reads the whole body into memory. A missing body is reported as
                        // MissingResponseBody rather than as a parse failure.
                        val responseBody = response.body?.string()
                        if (responseBody != null) {
                            // fromJson returns null when the body is the JSON literal null, and
                            // the !! then throws a NullPointerException. That is a
                            // RuntimeException, so it ends in the catch below as an
                            // AxpFailureResult.
                            val uploadResponse = moshi.adapter(UploadMediaResponse::class.java).fromJson(responseBody)!!
                            AxpSuccessResult(uploadResponse)
                        } else {
                            AxpFailureResult(MissingResponseBody)
                        }
                    } else {
                        // Non-2xx responses are mapped from the HTTP response itself.
                        AxpFailureResult(response.asSdkError)
                    }
                }
                is AxpFailureResult -> {
                    // The error is rewrapped because the failure's result type differs from
                    // AxpResult<UploadMediaResponse>.
                    AxpFailureResult(preSignedResult.error)
                }
            }
        } catch (re: RuntimeException) {
            log.warn("Failed to upload image: {}", re.exceptionSummary)
            AxpFailureResult(re.asSdkError)
        } catch (e: IOException) {
            log.warn("Failed to upload image: {}", e.message)
            AxpFailureResult(WrappedThrowable(e))
        }
    }

    /**
     * Retrieves the list of chat session events from the specified session.
     *
     * This method returns a list of [Event] objects representing the events in the chat session.
     *
     * @param lastEventId optional parameter: return events after this id.  If null it will
     * return all events.
     * @param sessionId The unique identifier of the session from which to retrieve events.
     * @return An [AxpResult] containing either:
     *         - On success: A list of [Event] objects representing the chat session events.
     *         - On failure: An [AxpFailureResult] with [AxpSdkError] detailing the error in the failed request,
     *           which could be due to network issues, API errors, or internal SDK issues.
     */
    override suspend fun invokeGetEvents(sessionId: String, lastEventId: String?): AxpResult<List<Event>> {
        return try {
            log.info("Calling GetEvents, sessionId: {}", sessionId)
            // A null lastEventId is passed through, which asks for all events.
            sessionsApi.getChatSessionEvents(
                MESSAGING_INTEGRATION_TYPE, integrationId, sessionId, lastEventId).asAxpResult
        } catch (re: RuntimeException) {
            log.warn("Get Events failed: {}", re.exceptionSummary)
            AxpFailureResult(re.asSdkError)
        } catch (e: IOException) {
            log.warn("Get Events failed: {}", e.message)
            AxpFailureResult(InternalServerError)
        }
    }
}
