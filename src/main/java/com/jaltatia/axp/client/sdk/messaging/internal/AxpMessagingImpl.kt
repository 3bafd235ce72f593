package com.jaltatia.axp.client.sdk.messaging.internal

import com.jaltatia.axp.client.sdk.core.AxpModuleType
import com.jaltatia.axp.client.sdk.core.AxpResult
import com.jaltatia.axp.client.sdk.core.FieldChangedListener
import com.jaltatia.axp.client.sdk.core.ResponseHandler
import com.jaltatia.axp.client.sdk.core.internal.AxpClientSdkForModules
import com.jaltatia.axp.client.sdk.core.internal.handleAsyncOperationWithCallback
import com.jaltatia.axp.client.sdk.messaging.AxpMessaging
import com.jaltatia.axp.client.sdk.messaging.EventState
import com.jaltatia.axp.client.sdk.messaging.IdleTimeout
import com.jaltatia.axp.client.sdk.messaging.MessagingStreamState
import com.jaltatia.axp.client.sdk.messaging.NotificationPayload
import com.jaltatia.axp.client.sdk.messaging.NotificationResult

import java.util.HashSet

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import org.slf4j.LoggerFactory

internal class AxpMessagingImpl(val sdk: AxpClientSdkForModules) {
    private val logger = LoggerFactory.getLogger("AxpMessagingImpl")
    private val axpMessagingApi by lazy {
        // The lazy lookup expects the MESSAGING entry to be an AxpMessagingFactory; any other
        // value makes this cast throw.
        sdk.moduleFactories[AxpModuleType.MESSAGING] as AxpMessagingFactory
    }

    /**
     * Building the helper reads axpMessagingApi at once, so the factory lookup and its cast run
     * during construction. The MESSAGING factory must already be registered by then.
     */
    private val notificationHelper = NotificationHelper(axpMessagingApi)
    private val _idleTimeoutFlow = MutableSharedFlow<IdleTimeout>()
    internal val idleTimeoutFlow: SharedFlow<IdleTimeout> = _idleTimeoutFlow

    /**
     * Being a set, adding an already registered listener returns false and registers nothing new.
     */
    private val idleTimeOutListener: MutableSet<FieldChangedListener<IdleTimeout>> = HashSet()

    /**
     * Read from AxpMessaging on every access and never cached here.
     */
    private val chatSession: MessagingUserSession?
        get() {
            return AxpMessaging.chatSession
        }

    /**
     * The stream state starts as CLOSED until updateEventState is called.
     */
    private val _eventStateFlow = MutableStateFlow(
        MessagingStreamState(
            EventState.CLOSED
        )
    )
    val eventFlow: StateFlow<MessagingStreamState>
        get() = _eventStateFlow.asStateFlow()

    fun addIdleTimeOutInvokedListener(listener: FieldChangedListener<IdleTimeout>): Boolean {
        return idleTimeOutListener.add(listener)
    }

    fun removeIdleTimeOutInvokedListener(listener: FieldChangedListener<IdleTimeout>): Boolean {
        return idleTimeOutListener.remove(listener)
    }

    /**
     * Flow collectors receive the timeout before the registered listeners are called.
     */
    internal suspend fun emitIdleTimeout(idleTimeout: IdleTimeout) {
        _idleTimeoutFlow.emit(idleTimeout)
        idleTimeOutListener.forEach { it.onFieldChanged(idleTimeout) }
    }

    /**
     * StateFlow does not re-emit a value equal to the current one, so collectors see no repeat.
     */
    fun updateEventState(newEventState: MessagingStreamState) {
        _eventStateFlow.value = newEventState
    }

    suspend fun getNotificationData(notificationPayload: NotificationPayload): AxpResult<List<NotificationResult>> {
        // A session without a dialog is re-synced first. With no session, the helper is called
        // directly.
        chatSession?.let {
            if (it.dialog == null)
                it.reSyncSession()
        }

        return notificationHelper.getNotificationData(notificationPayload)
    }

    /**
     * Asynchronously retrieves notification data based on the provided [NotificationPayload].
     *
     * If an active chat session exists but lacks a dialog, a session re-sync is performed.
     * The result is delivered through the provided [ResponseHandler].
     *
     * @param notificationPayload The payload containing notification metadata.
     * @param responseHandler A callback to handle the async result.
     */
    fun getNotificationDataAsync(
        notificationPayload: NotificationPayload,
        responseHandler: ResponseHandler<List<NotificationResult>>
    ) {
        // Runs in the SDK coroutine scope, and the result goes to responseHandler.
        sdk.coroutineScope.handleAsyncOperationWithCallback(responseHandler) {
            getNotificationData(notificationPayload)
        }
    }

    /**
     * Triggers a manual retry for the event stream connection if a chat session is active.
     */
    suspend fun reconnect() {
        // Without an active session this throws IllegalArgumentException instead of retrying.
        if (chatSession == null) {
            throw IllegalArgumentException(SESSION_NOT_FOUND)
        }
        logger.debug(RETRY_CONNECTION_CALLED)
        (chatSession as MessagingUserSession).retryConnection()
        logger.debug(RETRY_CONNECTION_ATTEMPTED)
    }
}
