/*
 * Runs a user's messaging session: it keeps at most one current messaging dialog, creates or joins
 * engagements on demand, sends plain text and rich media messages, and pages through conversation
 * history. The init block registers idle and grace callbacks with the timer controller. It also
 * builds the event dispatcher before the long-polling receiver, which hands polled events to it,
 * and the dispatcher calls back into partiallyUpdateEngagement and terminateEngagement. The dialog
 * field is the shared state, and engagementId is read from it, so replacing or clearing the dialog
 * changes the engagement that every send, upload and join uses. A send first ensures a dialog
 * through startChatDialog, waits for the customer and then posts; an EngagementNotFound reply
 * creates and joins a new engagement and resends once. clearSessionDetails undoes the listener,
 * polling and timer wiring.
 */
package com.jaltatia.axp.client.sdk.messaging.internal

import com.jaltatia.axp.client.sdk.core.AxpFailureResult
import com.jaltatia.axp.client.sdk.core.AxpResult
import com.jaltatia.axp.client.sdk.core.AxpSuccessResult
import com.jaltatia.axp.client.sdk.core.Conversation
import com.jaltatia.axp.client.sdk.core.DialogStatus
import com.jaltatia.axp.client.sdk.core.EngagementNotFound
import com.jaltatia.axp.client.sdk.core.FieldChangedListener
import com.jaltatia.axp.client.sdk.core.MissingMandatoryParameter
import com.jaltatia.axp.client.sdk.core.OrderBy
import com.jaltatia.axp.client.sdk.core.PageIterator
import com.jaltatia.axp.client.sdk.core.ParticipantType
import com.jaltatia.axp.client.sdk.core.UnknownError
import com.jaltatia.axp.client.sdk.core.internal.AbstractUserSession
import com.jaltatia.axp.client.sdk.core.internal.AxpClientSdkForModules
import com.jaltatia.axp.client.sdk.core.internal.ConversationForModules
import com.jaltatia.axp.client.sdk.core.internal.ConversationImpl
import com.jaltatia.axp.client.sdk.core.internal.DialogDataForModules
import com.jaltatia.axp.client.sdk.core.internal.DialogType
import com.jaltatia.axp.client.sdk.core.internal.UserSessionForModules
import com.jaltatia.axp.client.sdk.core.internal.asDialogStatus
import com.jaltatia.axp.client.sdk.core.internal.asSdkError
import com.jaltatia.axp.client.sdk.core.internal.asSuccessResult
import com.jaltatia.axp.client.sdk.core.internal.getIdleGraceTimeout
import com.jaltatia.axp.client.sdk.core.internal.getSessionReSyncTime
import com.jaltatia.axp.client.sdk.messaging.AttachmentMessageBody
import com.jaltatia.axp.client.sdk.messaging.AxpMessaging
import com.jaltatia.axp.client.sdk.messaging.EventState
import com.jaltatia.axp.client.sdk.messaging.IdleTimeout
import com.jaltatia.axp.client.sdk.messaging.Message
import com.jaltatia.axp.client.sdk.messaging.MessageBody
import com.jaltatia.axp.client.sdk.messaging.MessagingStreamState
import com.jaltatia.axp.client.sdk.messaging.model.BodyElement
import com.jaltatia.axp.client.sdk.messaging.model.Dialog
import com.jaltatia.axp.client.sdk.messaging.model.ElementText
import com.jaltatia.axp.client.sdk.messaging.model.Engagement
import com.jaltatia.axp.client.sdk.messaging.model.Participant
import com.jaltatia.axp.client.sdk.messaging.model.SendMessage
import com.jaltatia.axp.client.sdk.messaging.model.TextFormat
import com.jaltatia.axp.client.sdk.util.exceptionSummary

import java.time.OffsetDateTime

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.sync.withLock

import org.slf4j.LoggerFactory

/**
 * sessionId is handed to the base class and can later be replaced by a re-sync; participantId and
 * the conversation set passed in stay as given for the instance.
 */
internal class MessagingUserSession
constructor(
    val axpMessagingApi: AxpMessagingApi,
    val sdk: AxpClientSdkForModules,
    sessionId: String,
    val participantId: String,
    conversations: Set<ConversationForModules>
) : AbstractUserSession(sessionId) {
    // Every lookup by conversationId searches this set. createChatDialog and
    // processSessionResponse use first, which throws NoSuchElementException when the ID is absent,
    // while joinAndStartPolling falls back to a new ConversationImpl that is not added here.
    override val conversations = conversations

    private val logger = LoggerFactory.getLogger("MessagingUserSession")

    // Used as the context name in MissingMandatoryParameter errors when a create-engagement
    // response has no dialogs.
    private val engagementResponseField: String = "Engagement Response"
    // Null means there is no engagement. It is set by joins, engagement creation and re-syncs, and
    // cleared by clearEngagement, including when a re-sync reports no dialogs.
    internal var dialog: MessagingDialogImpl? = null

    // Built from the SDK config; the idle and grace callbacks are registered on it in init, and
    // clearSessionDetails stops its timers.
    internal val timerController = TimerControllerImpl(sdk.config.sdkConfig)
    // Assigned in init before longPollingReceiver is built, because the receiver is given this
    // dispatcher's dispatchEvents.
    internal var eventDispatcher: EventDispatcher

    internal val longPollingReceiver: LongPollingReceiver
    // Held for the whole of startChatDialog. A second concurrent caller with no dialog waits, then
    // returns the dialog the first caller stored instead of creating another engagement.
    private val engagementFlowMutex = Mutex()
    // Keeps two re-syncs from interleaving their writes to sessionId and dialog.
    private val reSyncSessionMutex = Mutex()
    // Computed on every read, so it is null whenever dialog is null and follows any replacement of
    // the dialog.
    private val engagementId: String?
        get() = dialog?.engagementId

    // listener methods
    internal val messageArrivedListeners = mutableMapOf<String, MutableSet<FieldChangedListener<Message>>>()
    internal val messageDeliveredListeners = mutableMapOf<String, MutableSet<FieldChangedListener<Message>>>()

    // Kept so that clearSessionDetails can remove exactly this session's idle listener.
    private val idleTimeoutHandlerIndex: Int

    // Created on first request per conversation. MutableSharedFlow() has no replay and no buffer,
    // so a message emitted while nothing collects is dropped, and an emit suspends until every
    // current collector has taken it.
    internal val messageArrivedSharedFlows = HashMap<String, MutableSharedFlow<Message>>()
    internal val messageDeliveredSharedFlows = HashMap<String, MutableSharedFlow<Message>>()

    init {
        idleTimeoutHandlerIndex = timerController.addIdleTimeoutListener(::onIdleTimeout)
        timerController.addGraceTimeoutListener(::onGraceTimeout)
        // create eventDispatcher before longPollingReceiver
        val eventDispatcher =
            EventDispatcher(this).apply {
                // The dispatcher is handed participant updates through partiallyUpdateEngagement
                // and engagement terminations through terminateEngagement.
                setEngagementUpdateMethod(::partiallyUpdateEngagement)
                setEngagementTerminateMethod(::terminateEngagement)
            }

        this.eventDispatcher = eventDispatcher
        longPollingReceiver = LongPollingReceiver(this.eventDispatcher::dispatchEvents, axpMessagingApi, this)
    }

    // getOrPut returns the same flow for every call with one conversationId, so emitters and
    // collectors share it until clearSessionDetails clears the map.
    fun messageArrivedFlow(conversationId: String): SharedFlow<Message> = messageArrivedSharedFlows.getOrPut(conversationId) { MutableSharedFlow() }

    fun messageDeliveredFlow(conversationId: String): SharedFlow<Message> = messageDeliveredSharedFlows.getOrPut(conversationId) { MutableSharedFlow() }

    // add returns false when the listener was already registered for that conversation.
    internal fun addMessageArrivedListener(
        conversationId: String,
        listener: FieldChangedListener<Message>
    ) = messageArrivedListeners.getOrPut(conversationId) { mutableSetOf() }
        .add(listener)

    internal fun removeMessageArrivedListener(
        conversationId: String,
        listener: FieldChangedListener<Message>
    ) = messageArrivedListeners[conversationId]?.remove(listener)

    internal fun addMessageDeliveredListener(
        conversationId: String,
        listener: FieldChangedListener<Message>
    ) = messageDeliveredListeners.getOrPut(conversationId) { mutableSetOf() }
        .add(listener)

    internal fun removeMessageDeliveredListener(
        conversationId: String,
        listener: FieldChangedListener<Message>
    ) = messageDeliveredListeners[conversationId]?.remove(listener)

    // Does nothing when the resync type is 0. Otherwise it suspends for as long as the state flow
    // emits, and the collector re-syncs the session on that period while polling is closed.
    internal suspend fun pollSession() {
        if (sdk.config.sdkConfig.getSessionReSyncTime() != 0) {
            longPollingReceiver.currentState.collect(PollSessionCollector(this))
        }
    }

    // Grace-timer callback: it stops long polling and publishes a CLOSED stream state.
    internal suspend fun onGraceTimeout() {
        longPollingReceiver.stop()
        AxpMessaging.updateEventState(MessagingStreamState(EventState.CLOSED))
    }

    // Requires a non-null conversationId and a non-empty dialogs list; otherwise !! throws
    // NullPointerException or first() throws NoSuchElementException.
    private fun processEngagementResponse(engagementResponse: Engagement) {
        val dialogData = engagementResponse.dialogs!!.first()
        val conversationId = engagementResponse.conversationId!!

        dialog = createChatDialog(dialogData, conversationId, engagementResponse.engagementId)
    }

    // Adopts a dialog learned from outside. It uses the conversation with the same ID, or a new
    // ConversationImpl built from the dialog data, registers the dialog on it as MESSAGING and
    // joins. On success the idle timer and polling start in a launched coroutine, so this returns
    // without waiting for them.
    internal suspend fun joinAndStartPolling(dialogDataForModules: DialogDataForModules) {
        var conversation =
            conversations.firstOrNull { conversation ->
                conversation.conversationId == dialogDataForModules.conversationId
            }
        if (conversation == null) {
            conversation = ConversationImpl(session, dialogDataForModules.conversationId, dialogDataForModules.initialParticipants)
        }

        dialog =
            dialogDataForModules.asMessagingDialog(
                this,
                conversation
            )
        (conversation as ConversationImpl).addDialog(DialogType.MESSAGING, dialog!!)

        val joinEngagementResult = dialog!!.join()
        when (joinEngagementResult) {
            is AxpSuccessResult -> {
                coroutineScope.launch {
                    startPollingAfterJoin()
                }
            }
            is AxpFailureResult -> {
                // On failure the dialog stays set and is flagged with shouldJoin = true.
                dialog!!.shouldJoin = true
                logger.warn(
                    "Failed to join engagement: {}, engagementId:{}, dialogId:{}",
                    joinEngagementResult.error,
                    engagementId,
                    dialogDataForModules.dialogId
                )
            }
        }
    }

    // On success this starts the idle timer, rebuilds dialog from the first dialog of the join
    // response, syncs its participants and launches polling. If the response has no dialogs, the
    // current dialog is kept. A failure is logged and its error rewrapped in a new failure result.
    private suspend fun invokeJoinEngagement(
        dialogId: String,
        engagementId: String,
        conversationId: String
    ): AxpResult<Engagement> {
        val joinEngagementResult = axpMessagingApi.invokeJoinEngagement(sessionId, dialogId, engagementId)
        when (joinEngagementResult) {
            is AxpSuccessResult -> {
                timerController.startIdleTimer()
                val joinEngagementData = joinEngagementResult.value.dialogs?.firstOrNull()
                if (joinEngagementData != null) {
                    dialog = createChatDialog(joinEngagementData, conversationId, engagementId)
                    dialog?.run {
                        // Missing participants become an empty list, which is still passed to
                        // syncParticipantList.
                        val joinParticipants = (joinEngagementResult.value.dialogs?.firstOrNull()?.participants)
                            ?.map(Participant::asCoreParticipant) ?: emptyList()
                        syncParticipantList(joinParticipants)
                    }
                }
                coroutineScope.launch { invokeJoinEngagementTask() }
            }
            is AxpFailureResult -> {
                logger.warn("Failed to join engagement: {}", joinEngagementResult.error)
                return AxpFailureResult(joinEngagementResult.error)
            }
        }
        return joinEngagementResult
    }

    // Dispatcher termination hook. The conversation is chosen by conversationId alone, and
    // engagementId is only logged; an unknown conversationId does nothing.
    internal fun terminateEngagement(
        engagementId: String,
        conversationId: String
    ) {
        logger.debug("{}, SessionId: {}, EngagementId: {}", REMOVING_ENGAGEMENT, sessionId, engagementId)
        val conversation =
            conversations.find { conversation ->
                conversation.conversationId == conversationId
            }
        conversation?.run {
            clearDialog(DialogType.MESSAGING)
            clearAll()
        }
    }

    // Since engagementId is read from dialog, this also drops the engagement ID, and the next send
    // goes through startChatDialog again.
    fun clearEngagement() {
        dialog = null
    }

    // Applies a re-sync result, and sessionId is updated first even when no dialogs come back. No
    // dialogs clears the engagement and returns null. A different active engagement, for example
    // current null and response E1, gets a new dialog on its conversation that is joined, giving
    // null on join failure. The same engagement only refreshes the participants of the current
    // dialog.
    private suspend fun processSessionResponse(responseData: UserSessionForModules): MessagingDialogImpl? {
        sessionId = responseData.sessionId
        val activeEngagement =
            responseData.dialogs.firstOrNull()
                ?: run {
                    logger.debug(NO_ACTIVE_ENGAGEMENTS)
                    clearEngagement()
                    return null
                }

        val dialog =
            if (engagementId != activeEngagement.engagementId) {
                // Throws NoSuchElementException if the re-synced conversationId is not in this
                // session's set.
                val conversation = conversations.first { conversation ->
                    conversation.conversationId == activeEngagement.conversationId
                }

                val newDialog = activeEngagement.asMessagingDialog(this, conversation as ConversationImpl)
                newDialog.join()
                val newDialogJoinResult = newDialog.join()
                when (newDialogJoinResult) {
                    is AxpSuccessResult -> newDialog
                    is AxpFailureResult -> {
                        logger.warn("Failed to join engagement: {}", newDialogJoinResult.error)
                        null
                    }
                }
            } else {
                this.dialog!!.syncParticipantList(activeEngagement.initialParticipants.toList())
                this.dialog
            }
        return dialog
    }

    // Returns true whenever the core reSync succeeds, even if dialog becomes null; on failure it
    // logs and returns false with dialog untouched. The cast throws ClassCastException if the
    // SDK's user session is not a UserSessionForModules.
    suspend fun reSyncSession(): Boolean =
        reSyncSessionMutex.withLock {
            when (
                val result =
                    (sdk.userSession as UserSessionForModules).reSync()
            ) {
                is AxpSuccessResult -> {
                    dialog = processSessionResponse(result.value)
                    true
                }
                is AxpFailureResult -> {
                    logger.warn("Failed to ReSync session: {}", result.error)
                    false
                }
            }
        }

    internal suspend fun retryConnection() {
        longPollingReceiver.retry()
    }

    /**

     It handles the dialog of a retrieved engagement. It updates the current dialog and, if
     shouldJoin is set, invokes the join engagement. If the join fails, it returns a failure result.
     @param dialogResponse The dialog of the engagement.
     @param shouldJoin Whether the engagement has to be joined.
     @return A result containing a MessagingDialog if the dialog was set up, or an error.
     */
    private suspend fun handleEngagementSuccessResult(
        dialogResponse: MessageDialog?,
        shouldJoin: Boolean
    ): AxpResult<MessagingDialogImpl> {
        // The cast throws ClassCastException for any MessageDialog that is not a
        // MessagingDialogImpl. Storing the dialog first makes engagementId below read its
        // engagement.
        dialog = dialogResponse as MessagingDialogImpl
        if (shouldJoin) {
            val engagementId = engagementId!!
            val dialogId = dialog!!.dialogId
            val conversationId = dialogResponse.conversation.conversationId
            // On success invokeJoinEngagement may already have replaced dialog with one built from
            // the join response, so the dialog returned at the end is that newer one.
            when (val joinDialog = invokeJoinEngagement(dialogId, engagementId, conversationId)) {
                is AxpSuccessResult -> dialog
                is AxpFailureResult -> {
                    val error = joinDialog.error
                    return AxpFailureResult(error)
                }
            }
        } else {
            // No join happens here: the idle timer and polling start in a launched coroutine, and
            // this returns at once.
            coroutineScope.launch { handleEngagementSuccessTask() }
        }

        return AxpSuccessResult(dialog!!)
    }

    /**

     It starts a chat dialog for a conversation.
     @param conversation The conversation for which the chat dialog is to be started.
     @return A result containing a MessagingDialogImpl if the chat dialog was successfully started, or an error.
     */
    internal suspend fun startChatDialog(conversation: ConversationImpl): AxpResult<MessagingDialogImpl> {
        // Returns inside withLock leave the function directly, and withLock releases the mutex on
        // every exit path. When dialog is null, engagementId is null as well, so that branch
        // reaches createEngagement, and handleEngagementSuccessResult stores the new dialog while
        // the lock is still held.
        return engagementFlowMutex.withLock {
            val shouldJoin = engagementId != null
            if (dialog != null) {
                return AxpSuccessResult(dialog!!)
            } else {
                val engagementResult = if (engagementId != null) dialog!!.asSuccessResult else createEngagement(conversation)
                when (engagementResult) {
                    is AxpSuccessResult -> {
                        return handleEngagementSuccessResult(engagementResult.value, shouldJoin)
                    }

                    is AxpFailureResult -> {
                        return AxpFailureResult(engagementResult.error)
                    }
                }
            }
        }
    }

    // The status is converted with asDialogStatus, and the conversation is looked up by ID with
    // first, which throws NoSuchElementException if it is absent.
    private fun createChatDialog(
        dialog: Dialog,
        conversationId: String,
        engagementId: String
    ): MessagingDialogImpl {
        val dialogId = dialog.dialogId
        val dialogStatus = dialog.dialogStatus.asDialogStatus
        val createdAt = dialog.createdAt
        val lastUpdatedAt = dialog.lastUpdatedAt
        val conversation = conversations.first { conversation -> conversation.conversationId == conversationId }
        return MessagingDialogImpl(this, dialogId, dialogStatus, conversation, createdAt, lastUpdatedAt, engagementId)
    }
    // Message API methods
    /**

     It sends a plain text message.
     @param conversation The conversation to which the message is to be sent.
     @param message The message to be sent.
     @return A result containing a Message if the message was successfully sent, or an error.
     */

    internal suspend fun sendPlainTextMessage(
        conversation: ConversationImpl,
        message: String,
        parentMessageId: String?
    ): AxpResult<Message> {
        // Only the length is logged, not the text.
        logger.debug("Sending plain text message ({} chars)", message.length)
        // The result of startChatDialog is not read; the dialog it stores is what the next line
        // uses.
        if (dialog == null) {
            startChatDialog(conversation)
        }
        val messagePayload = buildPlainTextMessageBody(message, dialog!!.dialogId, parentMessageId)
        return processSendMessage(conversation, messagePayload)
    }

    /**

     It sends a rich media message.
     @param conversation The conversation to which the message is to be sent.
     @param messageBody The body of the message to be sent.
     @return A result containing a Message if the message was successfully sent, or an error.
     */
    internal suspend fun sendRichMediaMessage(
        conversation: ConversationForModules,
        messageBody: MessageBody,
        parentMessageId: String?
    ): AxpResult<Message> {
        logger.debug("Sending Rich media message of type {}", messageBody.elementType)
        // As for plain text: a re-sync may have dropped the engagement, so a new one is started.
        if (dialog == null) {
            startChatDialog(conversation as ConversationImpl)
        }
        val dialogId = dialog!!.dialogId
        // Attachments are uploaded inside buildRichMediaMessage before anything is sent; a build
        // failure is returned and nothing is posted.
        return when (val result = buildRichMediaMessage(messageBody, dialogId, parentMessageId)) {
            is AxpSuccessResult -> processSendMessage(conversation, result.value)
            is AxpFailureResult -> AxpFailureResult(result.error)
        }
    }

    suspend fun getMessages(
        conversation: ConversationImpl,
        pageSize: Int
    ): AxpResult<PageIterator<Message>> {
        // Out-of-range sizes are clamped: 5 becomes 10, 120 becomes 50, and 20 stays 20.
        val minPageSize = 10
        val maxPageSize = 50

        val internalPageSize = pageSize.coerceIn(minPageSize, maxPageSize)

        logger.debug(
            "{}, sessionId: {}, conversationId: {}, pageSize: {} ",
            GET_MESSAGES_CALLED,
            sessionId,
            conversation.conversationId,
            internalPageSize
        )
        // Fetches page 1 newest first. The iterator receives that page, with a null message list
        // treated as empty, and the next link for later pages.
        return when (
            val messages =
                axpMessagingApi.invokeListConversationMessages(
                    conversation.conversationId,
                    session.sessionId,
                    internalPageSize,
                    1,
                    OrderBy.DESCENDING
                )
        ) {
            is AxpSuccessResult -> AxpSuccessResult(
                MessageIterator(
                    internalPageSize,
                    axpMessagingApi,
                    session.sessionId,
                    messages.value.messages ?: listOf(),
                    messages.value.links?.next,
                    conversation.conversationId
                )
            )

            is AxpFailureResult -> AxpFailureResult(messages.error)
        }
    }

    /**

     It processes the send message operation for a conversation.
     @param conversation The conversation to which the message is to be sent.
     @param messageBody The body of the message to be sent.
     @return A result containing a Message if the message was successfully sent, or an error.
     */
    private suspend fun processSendMessage(
        conversation: ConversationForModules,
        messageBody: SendMessage
    ): AxpResult<Message> {
        // Waits up to 5000 ms in waitForCustomerJoin; if that times out or yields null, the send
        // fails with UnknownError and no request is made. After that, activity is reported to the
        // timer controller and a polling restart is launched without waiting, before the send
        // itself.
        withTimeoutOrNull(5000L) {
            processSendMessageTimeout(conversation)
        } ?: return AxpFailureResult(UnknownError)
        timerController.activity()
        coroutineScope.launch { processSendMessageTask() }
        // Uses the current dialog's engagement. EngagementNotFound triggers one recovery through a
        // new engagement; any other error is returned as is.
        when (val result = axpMessagingApi.invokeSendMessage(engagementId!!, messageBody)) {
            is AxpSuccessResult -> {
                return AxpSuccessResult(result.value.asMessage(conversation.conversationId))
            }

            is AxpFailureResult -> {
                when (result.error) {
                    is EngagementNotFound -> {
                        return handleEngagementNotFound(conversation, messageBody)
                    }

                    else -> {
                        return AxpFailureResult(result.error)
                    }
                }
            }
        }
    }

    // Creates an engagement with the conversation's context parameters, stores its dialog, then
    // joins it and resends the same body. A response whose dialogs list is null or empty gives a
    // MissingMandatoryParameter failure for dialogs, and a create failure is returned unchanged.
    private suspend fun handleEngagementNotFound(
        conversation: Conversation,
        messageBody: SendMessage
    ): AxpResult<Message> {
        when (val result = axpMessagingApi.invokeCreateEngagement(sessionId, conversation.contextParameters)) {
            is AxpSuccessResult -> {
                val engagementResponse = result.value
                processEngagementResponse(engagementResponse)

                val engagementData = engagementResponse.dialogs?.firstOrNull()

                if (engagementData != null) {
                    val conversationId = engagementResponse.conversationId!!
                    dialog = createChatDialog(engagementData, conversationId, engagementResponse.engagementId)
                    return joinEngagementAndSendMessage(engagementResponse, engagementData, messageBody)
                } else {
                    return AxpFailureResult(MissingMandatoryParameter("dialogs", engagementResponseField))
                }
            }

            is AxpFailureResult -> {
                return AxpFailureResult(result.error)
            }
        }
    }

    // Only stops polling; dialog and engagementId stay set.
    private suspend fun engagementSelfDestroy(engagementId: String) {
        logger.debug("{}, SessionId: {}, EngagementId: {}", REMOVING_ENGAGEMENT, sessionId, engagementId)
        longPollingReceiver.stop()
    }

    // Returns false only for another engagement's update; every update of the current engagement
    // returns true, even when no branch acts. A customer being added marks the dialog ACTIVE, a
    // customer being removed stops polling, and other participant types are ignored.
    internal suspend fun partiallyUpdateEngagement(
        engagementId: String,
        updateType: EngagementUpdateType,
        updatePayload: com.jaltatia.axp.client.sdk.core.Participant
    ): Boolean {
        // only updates of the current engagement are handled
        if (this.engagementId != engagementId) return false

        when (updateType) {
            EngagementUpdateType.ADD_PARTICIPANT -> {
                if (updatePayload.participantType == ParticipantType.CUSTOMER) {
                    logger.debug("{}, sessionId:{}, engagementId:{}", ENGAGEMENT_ACTIVATED, sessionId, engagementId)
                    dialog?.updateDialogStatus(DialogStatus.ACTIVE)
                }
            }
            EngagementUpdateType.REMOVE_PARTICIPANT -> {
                if (updatePayload.participantType == ParticipantType.CUSTOMER) {
                    logger.debug("{}, sessionId:{}, engagementId:{}", REMOVING_ENGAGEMENT, sessionId, engagementId)
                    engagementSelfDestroy(engagementId)
                }
            }
            else -> Unit
        }
        return true
    }

    // Joining replaces dialog and starts the idle timer and polling, and a join failure is
    // returned before any send. The send is tried once, so an EngagementNotFound here is returned
    // rather than retried.
    private suspend fun joinEngagementAndSendMessage(
        newEngagement: Engagement,
        newDialog: Dialog,
        messageBody: SendMessage
    ): AxpResult<Message> {
        val engagementId = newEngagement.engagementId
        val dialogId = newDialog.dialogId
        val conversationId = newEngagement.conversationId!!
        when (
            val joinDialog =
                invokeJoinEngagement(
                    dialogId,
                    engagementId,
                    conversationId
                )
        ) {
            is AxpSuccessResult -> dialog
            is AxpFailureResult -> {
                return AxpFailureResult(joinDialog.error)
            }
        }
        // copy gives a new body pointing at the new dialog; the caller's messageBody is left as it
        // was.
        val updatedMessageBody = messageBody.copy(dialogId = newDialog.dialogId)
        when (val result = axpMessagingApi.invokeSendMessage(engagementId, updatedMessageBody)) {
            is AxpSuccessResult -> {
                return AxpSuccessResult(result.value.asMessage(conversationId))
            }

            is AxpFailureResult -> {
                return AxpFailureResult(result.error)
            }
        }
    }

    // Non-attachment bodies convert directly. Attachments are uploaded first to the current
    // engagement, and the returned mediaId goes into the body. A null mediaId gives
    // MissingMandatoryParameter for mediaId, and any RuntimeException, including the
    // NullPointerException from engagementId!! when there is no dialog, is logged and turned into
    // an SDK error.
    private suspend fun buildRichMediaMessage(
        body: MessageBody,
        dialogId: String,
        parentMessageId: String?
    ): AxpResult<SendMessage> {
        // if body is not attachment message body
        if (body !is AttachmentMessageBody) {
            return AxpSuccessResult(body.asSendMessageBody(dialogId, sessionId, parentMessageId))
        } else {
            return try {
                when (val response = axpMessagingApi.invokeUploadAttachment(engagementId!!, body)) {
                    is AxpSuccessResult -> {
                        // The return in the elvis branch leaves buildRichMediaMessage directly
                        // with the failure.
                        response.value.mediaId?.let { mediaId ->
                            body.asSendMessageBody(dialogId, sessionId, parentMessageId, mediaId).asSuccessResult
                        } ?: return AxpFailureResult(MissingMandatoryParameter("mediaId", "UploadMediaResponse"))
                    }
                    is AxpFailureResult -> AxpFailureResult(response.error)
                }
            } catch (e: RuntimeException) {
                logger.warn("Failed to process message: {}", e.exceptionSummary)
                AxpFailureResult(e.asSdkError)
            }
        }
    }

    // Uses the session's current sessionId and a plain-text body element; parentMessageId may be
    // null.
    private fun buildPlainTextMessageBody(
        message: String,
        dialogId: String,
        parentMessageId: String?
    ): SendMessage {
        return SendMessage(
            dialogId,
            sessionId,
            createPlainTextBodyElement(message),
            parentMessageId
        )
    }

    // Idle-timer callback: the grace timer starts first, then an IdleTimeout carrying the current
    // time and the configured grace timeout is emitted to the app.
    internal suspend fun onIdleTimeout() {
        timerController.startGraceTimer()
        val idleTimeoutTime = OffsetDateTime.now()
        val idleGraceTimeout = sdk.config.sdkConfig.getIdleGraceTimeout()
        val idleTimeout =
            IdleTimeout(
                idleTimeoutTime,
                idleGraceTimeout
            )

        AxpMessaging.emitIdleTimeout(idleTimeout)
    }

    // Dispatcher hooks and receiver timeout handlers are removed before polling stops. Then the
    // engagement is dropped, the timers are stopped and the idle listener is removed by its saved
    // index. Once the flow maps are cleared, later messageArrivedFlow or messageDeliveredFlow
    // calls create fresh flows.
    suspend fun clearSessionDetails() {
        // Clear Event dispatcher listeners
        eventDispatcher.removeSessionMethods()
        longPollingReceiver.clearTimeoutHandlers()
        // Stop long polling
        longPollingReceiver.stop()
        clearEngagement()
        timerController.stopAllTimers()
        timerController.removeIdleTimeoutListener(idleTimeoutHandlerIndex)
        messageArrivedSharedFlows.clear()
        messageDeliveredSharedFlows.clear()
    }

    // dialogs is checked to be non-empty before asDialog, whose !! and first() would otherwise
    // throw. The pending dialog is returned, not stored, and the caller stores it.
    private suspend fun createEngagement(conversation: ConversationImpl): AxpResult<MessageDialog> {
        val result =
            axpMessagingApi.invokeCreateEngagement(
                sessionId,
                conversation.contextParameters
            )
        when (result) {
            is AxpSuccessResult -> {
                if (result.value.dialogs.isNullOrEmpty()) {
                    return AxpFailureResult(MissingMandatoryParameter("dialogs", engagementResponseField))
                } else {
                    return result.value.asDialog(this, conversation).asSuccessResult
                }
            }

            is AxpFailureResult -> {
                return AxpFailureResult(result.error)
            }
        }
    }

    // Polling starts once the engagement is joined or created.
    private suspend fun invokeJoinEngagementTask() = startLongPolling()

    // A created engagement is joined by the back end, so its idle timer starts here as after a join.
    private suspend fun handleEngagementSuccessTask() {
        timerController.startIdleTimer()
        joinAndStartPolling()
    }

    // Launched after a successful join in joinAndStartPolling: the idle timer starts first, then
    // polling.
    private suspend fun startPollingAfterJoin() {
        timerController.startIdleTimer()
        startLongPolling()
    }

    // A send restarts polling if it was closed, e.g. after the grace period ended, and with it the
    // idle timer, as a join does.
    private suspend fun processSendMessageTask() {
        if (longPollingReceiver.isStateClosed)
            timerController.startIdleTimer()
        restartPollingIfClosed()
    }

    // Its completion within the timeout in processSendMessage is what lets a send proceed.
    private suspend fun processSendMessageTimeout(conversation: ConversationForModules) = waitForCustomerJoin(conversation)

    companion object {
        private const val POLL_CHECK_INTERVAL_MS = 5000L
        internal const val PARTICIPANT_JOIN_DELAY_MS = 200L
    }
}

/**
 * Creates the [BodyElement] for a simple text message
 */
internal fun createPlainTextBodyElement(message: String) = BodyElement(
    elementType = "TEXT".lowercase(),
    elementText = ElementText(message, TextFormat.PLAINTEXT),
)

/**
 * Converts an [Engagement] to a pending [MessageDialog]
 */
internal fun Engagement.asDialog(
    subSession: MessagingUserSession,
    conversation: ConversationForModules
): MessageDialog {
    // Requires a non-null, non-empty dialogs list. The first dialog supplies the ID and
    // timestamps, and the status is set regardless of that dialog's own status.
    return MessagingDialogImpl(
        subSession, dialogs!!.first().dialogId,
        DialogStatus.PENDING, conversation,
        dialogs!!.first().createdAt, dialogs!!.first().lastUpdatedAt, engagementId
    )
}

/**
 * Converts a [DialogDataForModules] to a MessagingDialog
 */
internal fun DialogDataForModules.asMessagingDialog(
    subSession: MessagingUserSession,
    conversation: ConversationForModules
) = MessagingDialogImpl(
    subSession,
    dialogId,
    dialogStatus,
    conversation,
    createdAt,
    lastUpdatedAt,
    engagementId
)
