/*
 * Pages through a conversation's messages by keeping every fetched message in one growing list and
 * exposing a window of pageSize entries that starts at index. previous moves the window further
 * along the list and fetches pages from the messaging API in descending order until a full window
 * is loaded or no next link remains. next moves the window back toward index 0 and never fetches.
 * New pages are deduplicated by id and filtered by message index before they are appended. The
 * async variants run the same suspend methods on an IO scope and report through a ResponseHandler.
 */
package com.jaltatia.axp.client.sdk.messaging.internal

import com.jaltatia.axp.client.sdk.core.AxpFailureResult
import com.jaltatia.axp.client.sdk.core.AxpResult
import com.jaltatia.axp.client.sdk.core.AxpSuccessResult
import com.jaltatia.axp.client.sdk.core.NoSuchItemsExist
import com.jaltatia.axp.client.sdk.core.OrderBy
import com.jaltatia.axp.client.sdk.core.PageIterator
import com.jaltatia.axp.client.sdk.core.ResponseHandler
import com.jaltatia.axp.client.sdk.core.internal.ParticipantImpl
import com.jaltatia.axp.client.sdk.core.internal.handleAsyncOperationWithCallback
import com.jaltatia.axp.client.sdk.messaging.Message
import com.jaltatia.axp.client.sdk.messaging.model.Message as MessageBean
import com.jaltatia.axp.client.sdk.messaging.model.MessagesPage
import java.net.URI
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.slf4j.Logger
import org.slf4j.LoggerFactory

internal class MessageIterator(
    override val pageSize: Int,
    private val axpMessagingApi: AxpMessagingApi,
    val sessionId: String,
    messages: List<MessageBean>,
    private var nextPageLink: String?,
    private val conversationId: String
) : PageIterator<Message> {

    private val logger: Logger = LoggerFactory.getLogger("MessageIterator")
    /**
     * Offset of the current window's first entry in _internalMessages; only next and previous
     * change it, and it stays between 0 and the list size.
     */
    private var index = 0

    override val items: List<Message>
        get() {
            // Example: with 25 stored messages, index 20 and pageSize 10, sliceEnd is 25 and the
            // page has five items, each converted anew on every read.
            val sliceEnd = min(_internalMessages.size, index + pageSize)
            return _internalMessages.slice(index until sliceEnd).map { it.asMessage(conversationId) }
        }

    override val hasNext: Boolean
        get() = index > 0

    override val hasPrevious: Boolean
        get() = !capturedAll || index + pageSize < _internalMessages.size

    private var capturedAll = nextPageLink.isNullOrBlank()

    private val _internalMessages = messages.toMutableList()
    private val coroutineScope   = CoroutineScope(Dispatchers.IO)

    override suspend fun next(): AxpResult<PageIterator<Message>> {
        logger.debug(ITERATOR_NEXT_CALLED)

        return if (hasNext) {
            // Clamped at zero: with pageSize 10, index 25 becomes 15 and index 5 becomes 0.
            index = max(0, index - pageSize)
            AxpSuccessResult(this)
        } else {
            AxpFailureResult(NoSuchItemsExist)
        }
    }

    override suspend fun previous(): AxpResult<PageIterator<Message>> {
        logger.debug(ITERATOR_PREVIOUS_CALLED)

        return if (hasPrevious) {
            var currentIndex = min(_internalMessages.size, index + pageSize)
            var initialFetchResult: AxpResult<MessagesPage>? = null

            // Keep fetching until a full page is available or everything has been fetched
            while (true) {
                // A fetch that failed in the previous pass ends the call with its error and leaves
                // index unchanged.
                if (initialFetchResult is AxpFailureResult) {
                    return AxpFailureResult(initialFetchResult.error)
                }

                // Example: with pageSize 10, 25 stored and currentIndex 20, only 5 entries remain,
                // so another page is fetched unless all have been captured.
                if (_internalMessages.size - currentIndex < pageSize && !capturedAll) {
                    logger.debug(FETCHING_ADDITIONAL_MESSAGES)
                    initialFetchResult = fetchAndAddMessages()
                    continue
                }

                break
            }

            // The window advances only when the old window was full within the list; with 25
            // stored, index 20 and pageSize 10, it stays at 20.
            if (index + pageSize <= _internalMessages.size) {
                index = currentIndex
            }

            AxpSuccessResult(this)
        } else {
            AxpFailureResult(NoSuchItemsExist)
        }
    }

    private suspend fun fetchAndAddMessages(): AxpResult<MessagesPage> {
        // The page number comes from the next link's pageNumber query parameter and falls back to
        // 1 when that parameter is missing or not an integer.
        return when (val messagesPage: AxpResult<MessagesPage> = getMessagesPage((getQueryParams(nextPageLink ?: "")["pageNumber"]?.toIntOrNull() ?: 1))) {
            is AxpFailureResult -> messagesPage
            is AxpSuccessResult -> {
                val newMessages: List<MessageBean> = messagesPage.value.messages?.filter { message ->
                    isNewMessage(message)
                } ?: emptyList()

                // Filtering checks the list as it was before this append, so duplicates within a
                // single page are not compared with each other.
                _internalMessages.addAll(newMessages)
                nextPageLink = messagesPage.value.links?.next

                // A missing or blank next link ends fetching, which lets hasPrevious turn false
                // once the window reaches the end of the list.
                if (messagesPage.value.links?.next.isNullOrBlank()) {
                    capturedAll = true
                    logger.info(FETCHED_ALL_MESSAGES)
                }
                AxpSuccessResult(messagesPage.value)
            }
        }
    }

    private fun isNewMessage(newMessage: MessageBean): Boolean {
        if (_internalMessages.any { it.messageId == newMessage.messageId }) {
            return false
        }

        // A missing messageIndex counts as -1 on either side, so a message without one still
        // passes when the first stored entry also lacks it.
        val newMessageIndex = newMessage.messageIndex ?: -1
        val lastMessageIndex = _internalMessages[0].messageIndex ?: -1

        return newMessageIndex <= lastMessageIndex
    }

    private fun getQueryParams(url: String): Map<String, String> {
        val queryParams = mutableMapOf<String, String>()
        try {
            val uri = URI(url)
            val query = uri.query.split('&')

            for (param in query) {
                val keyValue = param.split('=')
                // Example: 'a=1=2' maps a to 1, 'flag' maps flag to an empty value, and a repeated
                // key keeps its last value.
                queryParams[keyValue.getOrElse(0) { "" }] = keyValue.getOrElse(1) { "" }
            }
        } catch (e: RuntimeException) {
            // A link without a query yields no parameters
        }

        return queryParams
    }

    override fun previousAsync(responseHandler: ResponseHandler<PageIterator<Message>>) {
        coroutineScope.handleAsyncOperationWithCallback(responseHandler) {
            previous()
        }
    }

    override fun nextAsync(responseHandler: ResponseHandler<PageIterator<Message>>) {
        coroutineScope.handleAsyncOperationWithCallback(responseHandler) {
            next()
        }
    }

    private suspend fun getMessagesPage(pageNumber: Int): AxpResult<MessagesPage> =
        axpMessagingApi.invokeListConversationMessages(
            conversationId,
            sessionId,
            pageSize,
            pageNumber,
            OrderBy.DESCENDING
        )
}

/**
 * Builds the participant from the bean's sender fields and uses the participant type's name when
 * no display name is given; an absent attachment list becomes an empty set.
 */
internal fun MessageBean.asMessage(conversationId: String) = MessageImpl(
    messageId = messageId,
    parentMessageId = parentMessageId,
    senderParticipant = ParticipantImpl(
        participantId = senderParticipantId,
        participantType = participantType.name.asParticipantType(),
        displayName = displayName ?: participantType.name
    ),
    receivedAt = receivedAt,
    lastUpdatedAt = lastUpdatedAt,
    attachments = attachments?.map { it.asCoreAttachment() }?.toSet().orEmpty(),
    text = body.elementText.text,
    richMediaPayload = body.richMediaPayload?.asCoreModel(),
    textFormat = body.elementText.textFormat.asTextType(),
    type = body.elementType.asElementType(),
    // the message's own conversation id wins over the one passed in
    conversationId = this.conversationId ?: conversationId,
)
