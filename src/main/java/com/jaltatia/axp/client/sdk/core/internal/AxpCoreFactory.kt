/*
 * Performs the chat-session REST calls (create, get, end and re-sync) for AxpClientSdkImpl and
 * turns the responses into AxpResult values. Every call goes through performOperation, which logs
 * the call and turns IO and runtime exceptions into failure results, so callers receive failures
 * as values. Session bodies are mapped by asUserSession and then given their conversations.
 * reSyncSession combines getSession with a fallback to createSession.
 */
package com.jaltatia.axp.client.sdk.core.internal

import com.jaltatia.axp.client.sdk.core.AxpFailureResult
import com.jaltatia.axp.client.sdk.core.AxpResult
import com.jaltatia.axp.client.sdk.core.AxpSuccessResult
import com.jaltatia.axp.client.sdk.core.InternalServerError
import com.jaltatia.axp.client.sdk.core.api.SessionsApi
import com.jaltatia.axp.client.sdk.messaging.invoker.infrastructure.Serializer
import com.jaltatia.axp.client.sdk.messaging.model.Session
import com.jaltatia.axp.client.sdk.messaging.model.SessionResponse
import com.jaltatia.axp.client.sdk.util.exceptionSummary
import java.io.IOException
import org.slf4j.Logger
import org.slf4j.LoggerFactory

internal class AxpCoreFactory(private val axpClientSdk: AxpClientSdkForModules) :
    AxpSessionApi {
    private val log: Logger = LoggerFactory.getLogger("AxpCoreFactory")

    /**
     * Built once, during construction, through the owning SDK, so that SDK's httpClient and base
     * URL must already be initialised when this factory is created.
     */
    private val sessionsApi = axpClientSdk.createService(
        SessionsApi::class.java,
        DIGITAL_CHAT_BASE_PATH, Serializer.moshi
    )

    /**
     * Read from the SDK on each access rather than copied.
     */
    val integrationId: String
        get() = axpClientSdk.integrationId

    /**
     * Wraps operation in logging: the success log includes extras, while the failure log includes
     * only the error.
     */
    private suspend fun <T> performOperation(
        operation: suspend () -> AxpResult<T>,
        operationName: String,
        extras: Map<String, Any?> = emptyMap()
    ): AxpResult<T> {
        try {
            log.info("Attempting to {}. {}", operationName, extras)
            val result = operation()

            when (result) {
                is AxpSuccessResult -> log.info("{} succeeded. {}", operationName, extras)

                is AxpFailureResult -> log.warn("{} failed. {}", operationName, result.error)
            }
            return result
        } catch (e: IOException) {
            // Every network failure surfaces as InternalServerError, and the original cause
            // appears only in the log.
            log.warn("{} failed: {}", operationName, e.message)
            return AxpFailureResult(InternalServerError)
        } catch (e: RuntimeException) {
            // Other runtime exceptions map through asSdkError. Checked exceptions other than
            // IOException propagate.
            log.warn("{} failed: {}", operationName, e.exceptionSummary)
            return AxpFailureResult(e.asSdkError)
        }
    }

    override suspend fun createSession(
        displayName: String?,
        sessionParameters: Map<String, String>?
    ): AxpResult<UserSessionForModules> =
        performOperation({
            val response = sessionsApi.createChatSession(
                MESSAGING_INTEGRATION_TYPE,
                integrationId,
                Session(
                    clientType = CLIENT_TYPE,
                    displayName = displayName,
                    sessionParameters = sessionParameters,
                    notificationParams = axpClientSdk.config.sdkConfig?.run {
                        // When no push config id is set, notificationParams is null.
                        getPushConfigId()?.asNotificationParamsBody
                    }
                )
            )
            // Failure results are rewrapped, which keeps the error but changes the result type
            // from the response type to UserSessionForModules.
            when (val sessionResponse = response.asAxpResult) {
                is AxpSuccessResult -> sessionResponse.value.asUserSessionResult()

                is AxpFailureResult -> AxpFailureResult(sessionResponse.error)
            }
        }, "createSession")

    override suspend fun getSession(sessionId: String): AxpResult<UserSessionForModules> =
        performOperation({
            val response = sessionsApi.getChatSession(
                MESSAGING_INTEGRATION_TYPE,
                integrationId,
                sessionId
            )

            when (val sessionResponse = response.asAxpResult) {
                is AxpSuccessResult -> sessionResponse.value.asUserSessionResult()

                is AxpFailureResult -> AxpFailureResult(sessionResponse.error)
            }
        }, "getSession", mapOf("sessionId" to sessionId))

    /**
     * The cast below holds because asUserSession always builds a UserSessionImpl.
     */
    private fun SessionResponse.asUserSessionResult(): AxpResult<UserSessionForModules> {
        // asUserSession leaves conversations empty; they are filled in below on the same object.
        val userSession = asUserSession(axpClientSdk)
        userSession.coroutineScope = axpClientSdk.coroutineScope
        (userSession as UserSessionImpl).conversations =
            conversations?.map { conversation ->
                val conversationId = conversation.conversationId
                // Every conversation gets the participants of the first dialog of the first
                // engagement. So two conversations whose first dialog holds P1 and P2 both get
                // {P1, P2}. Missing engagements or dialogs give an empty set.
                val participants =
                    engagements?.firstOrNull()?.dialogs?.firstOrNull()?.participants
                        ?.map { part -> part.asCoreParticipant() }?.toSet() ?: emptySet()
                ConversationImpl(userSession, conversationId, participants)
            }?.toSet() ?: emptySet()
        return userSession.asSuccessResult
    }

    override suspend fun terminateSession(
        sessionId: String,
        reason: SessionsApi.ReasonEndChatSession
    ): AxpResult<Unit> =
        performOperation({
            val response = sessionsApi.endChatSession(
                integrationType = MESSAGING_INTEGRATION_TYPE,
                integrationId = integrationId,
                sessionId = sessionId,
                reason = reason
            )
            // On success the response body is ignored; only failures are mapped through
            // asAxpResult.
            when (response.isSuccessful) {
                true -> AxpSuccessResult(Unit)
                false -> response.asAxpResult
            }
        }, "terminateSession", mapOf("sessionId" to sessionId))


    // Starts a new session when the existing one can no longer be fetched.
    override suspend fun reSyncSession(sessionId: String): AxpResult<UserSessionForModules> {
        val getSessionResult = getSession(sessionId)

        // Only SessionNotFound, Forbidden and Unauthorized lead to a new session. Other failures,
        // such as an IOException mapped to InternalServerError, are returned so the caller keeps
        // its current session. A new session carries a new id, which
        // AxpClientSdkImpl.processReSyncSessionResult treats as a session change.
        if (getSessionResult is AxpFailureResult && validGetSessionFailureSet.contains(getSessionResult.error)) {
            val displayName = axpClientSdk.config.sdkConfig.getDisplayName()
            val sessionParameters = axpClientSdk.config.sdkConfig.getSessionParameters()
            // Uses the config's display name and session parameters, as getDefaultConversation
            // does for a fresh session.
            return createSession(displayName, sessionParameters)
        }

        return getSessionResult
    }
}

/**
 * sessionId and participantId must be non-null, or !! throws NullPointerException. Only the first
 * engagement is read. A missing displayName becomes "", and conversations always starts empty.
 */
internal fun SessionResponse.asUserSession(axpClientSdk: AxpClientSdkForModules): UserSessionForModules =
    UserSessionImpl(
        sessionId = this.sessionId!!,
        participantId = this.participantId!!,
        sessionParameters = this.sessionParameters,
        conversations = emptySet(),
        sdk = axpClientSdk,
        coroutineScope = axpClientSdk.coroutineScope,
        displayName = this.displayName ?: "",
        engagementId = this.engagements?.firstOrNull()?.engagementId,
        dialogs = this.engagements?.firstOrNull()?.let { engagementResponse ->
            engagementResponse.dialogs?.map {
                // Each dialog takes conversationId from its engagement with !!, so an engagement
                // without one throws NullPointerException. All dialogs share that engagement's id
                // and parameters.
                DialogDataForModules(
                    dialogId = it.dialogId,
                    dialogStatus = it.dialogStatus.asDialogStatus,
                    conversationId = engagementResponse.conversationId!!,
                    createdAt = it.createdAt,
                    engagementId = engagementResponse.engagementId,
                    engagementParameters = engagementResponse.engagementParameters,
                    initialParticipants = it.participants.map { participant -> participant.asCoreParticipant() }.toSet(),
                    lastUpdatedAt = it.lastUpdatedAt,
                )
            }
        }?.toSet() ?: emptySet(),
    )
