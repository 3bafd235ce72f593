package com.jaltatia.axp.client.sdk.messaging

import com.jaltatia.axp.client.sdk.core.AxpResult
import com.jaltatia.axp.client.sdk.core.FieldChangedListener
import com.jaltatia.axp.client.sdk.core.ResponseHandler
import com.jaltatia.axp.client.sdk.core.internal.AxpClientSdkForModules
import com.jaltatia.axp.client.sdk.core.internal.getAssertedSdk
import com.jaltatia.axp.client.sdk.messaging.internal.AxpMessagingImpl
import com.jaltatia.axp.client.sdk.messaging.internal.MessagingUserSession
import com.jaltatia.axp.client.sdk.messaging.internal.RESET_IDLE_TIMEOUT_CALLED
import com.jaltatia.axp.client.sdk.messaging.internal.SESSION_NOT_FOUND
import com.jaltatia.axp.client.sdk.util.objectIdentity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Provides access to Axp messaging features and event handling.
 *
 */

public object AxpMessaging {
    /**
     * This may be null at any time. Readers copy it to a local before use.
     */
    internal var chatSession: MessagingUserSession? = null
    private val logger: Logger = LoggerFactory.getLogger(this.objectIdentity)

    /**
     * This must stay above eventFlow. The object's initialiser reads eventFlow, which builds this
     * instance and reads sdk on first access to AxpMessaging.
     */
    private val axpMessagingImpl: AxpMessagingImpl by lazy {
        AxpMessagingImpl(sdk)
    }


    /**
     * A flow of the current messaging stream state.
     * Subscribe to this flow to receive updates of the messaging stream state.
     *
     */

    public val eventFlow: StateFlow<MessagingStreamState> = axpMessagingImpl.eventFlow

    /**
     * The underlying Axp SDK instance.
     */
    private val sdk: AxpClientSdkForModules get() = getAssertedSdk()

    /**
     * Adds a listener for invoked idle time out callbacks.
     *
     * @param listener The listener to add for invoked idle time out callbacks
     * @return `true` if the listener was added, `false` otherwise
     */
    public fun addIdleTimeOutInvokedListener(listener: FieldChangedListener<IdleTimeout>): Boolean =
        axpMessagingImpl.addIdleTimeOutInvokedListener(listener)

    /**
     * Removes a listener for invoked idle time out callbacks.
     *
     * @param listener The listener to remove for invoked idle time out callbacks
     * @return `true` if the listener was removed, `false` otherwise
     */
    public fun removeIdleTimeOutInvokedListener(listener: FieldChangedListener<IdleTimeout>): Boolean =
        axpMessagingImpl.removeIdleTimeOutInvokedListener(listener)

    /**
     * Flow of idle timeout events.
     *
     * This should be used
     * to listen for idle timeouts in a reactive manner.
     *
     * @return A flow that emits [IdleTimeout] events.
     */
    public val idleTimeoutFlow: Flow<IdleTimeout>
        get() = axpMessagingImpl.idleTimeoutFlow


    /**
     * Emits an [IdleTimeout] event to observers.
     *
     */
    internal suspend fun emitIdleTimeout(idleTimeout: IdleTimeout) {
        axpMessagingImpl.emitIdleTimeout(idleTimeout)
    }

    /**
     * Updates the current [MessagingStreamState] and emits the new state to the [eventFlow].
     * @param newEventState The new state to be emitted.
     */
    internal fun updateEventState(newEventState: MessagingStreamState) =
        axpMessagingImpl.updateEventState(newEventState)


    /**
     * Forces a reconnect of Axp messaging.
     */
    public suspend fun reconnect() {
        axpMessagingImpl.reconnect()
    }

    /**
     * Resets the idle timer of the current chat session, if there is one.
     */
    public fun resetIdleTimeout() {
        // This throws IllegalArgumentException when there is no user session, even if no chat
        // session exists either.
        requireNotNull(sdk.userSession) { SESSION_NOT_FOUND }
        logger.debug(RESET_IDLE_TIMEOUT_CALLED)

        // With no chat session this silently does nothing.
        chatSession?.timerController?.activity()
    }

    /**
     * Processes a push notification payload to extract notification data.
     *
     * @param notificationPayload The notification payload containing session and contact information
     * @return The result holding the parsed list of notification results.
     */

    public suspend fun getNotificationData(notificationPayload: NotificationPayload): AxpResult<List<NotificationResult>> {
        return axpMessagingImpl.getNotificationData(notificationPayload)
    }

    /**
     * Callback form of getNotificationData. The result goes to responseHandler instead of being
     * returned.
     */
    public fun getNotificationDataAsync(
        notificationPayload: NotificationPayload, responseHandler: ResponseHandler<List<NotificationResult>>
    ) {
        return axpMessagingImpl.getNotificationDataAsync(notificationPayload, responseHandler)
    }
}
