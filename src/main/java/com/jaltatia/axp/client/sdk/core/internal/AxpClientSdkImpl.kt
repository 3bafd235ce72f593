/*
 * Holds the single process-wide SDK instance. It builds an OkHttp client and a Retrofit service
 * factory from the config, discovers modules through ServiceLoader, and drives the user session
 * lifecycle. Session calls go to AxpCoreFactory. Their successful results update, in this order,
 * the userSession field, the cached session id and the installed module factories.
 * startNewUserSession, resumeUserSession, terminateUserSession and getDefaultConversation each
 * have an Async variant that hands the work to coroutineScope. The top-level sdk variable holds at
 * most one instance: createAxpClientSdk sets it and terminateUserSession clears it.
 */
package com.jaltatia.axp.client.sdk.core.internal

import com.jaltatia.axp.client.sdk.core.AxpFailureResult
import com.jaltatia.axp.client.sdk.core.AxpModuleType
import com.jaltatia.axp.client.sdk.core.AxpResult
import com.jaltatia.axp.client.sdk.core.AxpSdkConfig
import com.jaltatia.axp.client.sdk.core.AxpSuccessResult
import com.jaltatia.axp.client.sdk.core.AxpSdkError
import com.jaltatia.axp.client.sdk.core.Forbidden
import com.jaltatia.axp.client.sdk.core.SdkNotConfiguredException
import com.jaltatia.axp.client.sdk.core.SessionNotFound
import com.jaltatia.axp.client.sdk.core.Unauthorized
import com.jaltatia.axp.client.sdk.core.Conversation
import com.jaltatia.axp.client.sdk.core.FieldChangedListener
import com.jaltatia.axp.client.sdk.core.MissingAxpModuleException
import com.jaltatia.axp.client.sdk.core.ResponseHandler
import com.jaltatia.axp.client.sdk.core.UserSession
import com.jaltatia.axp.client.sdk.core.api.SessionsApi
import com.jaltatia.axp.client.sdk.util.HttpLogger
import com.jaltatia.axp.client.sdk.util.UserAgentInterceptor
import com.squareup.moshi.Moshi

import java.util.EnumMap
import java.util.ServiceLoader
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import okhttp3.Protocol

import org.jetbrains.annotations.VisibleForTesting
import org.slf4j.LoggerFactory

import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

internal class AxpClientSdkImpl(configImpl: AxpSdkConfigImpl) : AxpClientSdkForModules {
    private val logger = LoggerFactory.getLogger("AxpClientSdkImpl")

    override val config: AxpSdkConfig = configImpl
    override val integrationId = configImpl.integrationId
    override val appKey = configImpl.appKey
    private val coroutineDispatcher = configImpl.coroutineDispatcher
    /**
     * A dedicated Job makes this scope the parent of every coroutine the SDK and its sessions
     * launch from it, independent of any caller's scope.
     */
    override val coroutineScope = CoroutineScope(Job() + coroutineDispatcher)

    /**
     * Persists the current session id under AXP_SESSION_ID so that getDefaultConversation can
     * resume it later.
     */
    private val cacheProvider = createCache(configImpl)

    // region session data
    /**
     * See [AxpClientSdkForModules.userSession]
     */
    override var userSession: UserSessionForModules? = null
        /**
         * Null means no session is held. startNewUserSession and resumeUserSession require null,
         * and terminateUserSession requires a value.
         */
        private set

    /**
     * Because this is a set, adding the same listener twice keeps one entry. Listeners are called
     * after the flow emission when the session id changes.
     */
    private val sessionChangeListenerSet: MutableSet<FieldChangedListener<String>> = mutableSetOf()

    /**
     * With the default settings there is no replay or buffer, so emit waits for current
     * collectors, and a value emitted with no collectors is dropped.
     */
    private val sessionChangedMutableSharedFlow = MutableSharedFlow<String>()

    internal val sessionChangedSharedFlow: SharedFlow<String> = sessionChangedMutableSharedFlow.asSharedFlow()

    /**
     * See [AxpClientSdkForModules.moduleTypes]
     */
    override val moduleTypes: Set<AxpModuleType>
        get() = moduleFactories.keys

    @get:VisibleForTesting
    internal val numOfSessionChangedListeners: Int
        get() = sessionChangeListenerSet.size

    /**
     * See [AxpClientSdkForModules.assertModuleInstalled]
     */
    override fun assertModuleInstalled(moduleType: AxpModuleType) {
        // Membership is by key of moduleFactories, so only modules found by ServiceLoader during
        // construction count as installed.
        if (moduleType !in moduleFactories) {
            throw MissingAxpModuleException(moduleType)
        }
    }
    // endregion

    // region User info
    override suspend fun getUserId(): String = jwtManager.getData()?.userId ?: throw AssertionError(
        "Needed to get a valid JWT."
    )

    /**
     * True only when the JWT data has a userId; unlike getUserId, a missing value gives false
     * rather than an AssertionError.
     */
    override suspend fun isUserAuthenticated(): Boolean = jwtManager.getData()?.userId != null
    // endregion

    // region Factories
    /**
     * A map between the module types and their [AxpModuleFactory].
     */
    override val moduleFactories: MutableMap<AxpModuleType, AxpModuleFactory> =
        EnumMap<AxpModuleType, AxpModuleFactory>(AxpModuleType::class.java)

    private val apiBaseUrl = "https://${configImpl.hostname}"

    private val jwtManager = JwtManagerImpl(config.jwtProvider)
    private val authenticator = OkHttpAuthenticator(jwtManager)

    /**
     * Must be computed before httpClient below, which passes it to UserAgentInterceptor.
     */
    override val userAgent = config.sdkConfig.getUserAgent()
        ?: config.defaultUserAgent

    /**
     * See [AxpClientSdkForModules.createService]
     */
    override fun <T : Any> createService(service: Class<T>, basePath: String, moshi: Moshi?): T {
        // Each call builds a new Retrofit instance but shares httpClient, so every service gets
        // the same timeouts, authenticator and interceptors. A null moshi uses the converter's
        // default Moshi.
        return Retrofit.Builder()
            .addConverterFactory(createMoshiConverterFactory(moshi))
            .baseUrl(apiBaseUrl + basePath)
            .client(httpClient)
            .build()
            .create(service)
    }

    /**
     * See [AxpClientSdkForModules.httpClient]
     */
    override val httpClient = OkHttpClient.Builder().apply {
        connectTimeout(config.sdkConfig.getHttpConnectTimeout(), TimeUnit.SECONDS)
        readTimeout(config.sdkConfig.getHttpReadTimeout(), TimeUnit.SECONDS)
        writeTimeout(config.sdkConfig.getHttpWriteTimeout(), TimeUnit.SECONDS)
        // The pool allows zero idle connections, so connections are not held open for reuse once
        // they go idle.
        connectionPool(ConnectionPool(0, config.sdkConfig.getHttpKeepAliveDuration(), TimeUnit.SECONDS))
        protocols(listOf(Protocol.HTTP_1_1))
        // The same OkHttpAuthenticator instance answers authentication challenges and also
        // intercepts every request.
        authenticator(authenticator)
        addInterceptor(authenticator)
        // As a network interceptor, the logger sees requests after the application interceptors,
        // including the User-Agent header added on the next line.
        addNetworkInterceptor(HttpLogger("AXP SDK", config.sdkConfig.getHttpLogLevel()))
        addInterceptor(UserAgentInterceptor(userAgent))
    }.build()

    private fun createMoshiConverterFactory(moshi: Moshi?): MoshiConverterFactory {
        return if (moshi != null) MoshiConverterFactory.create(moshi) else MoshiConverterFactory.create()
    }

    /**
     * Must stay after httpClient and apiBaseUrl, because AxpCoreFactory calls createService in its
     * constructor and createService reads both.
     */
    internal var coreFactory = AxpCoreFactory(this)

    /**
     * Runs after moduleFactories is initialised. Each factory receives this partly built instance
     * while the global sdk is still unset, so getAssertedSdk throws during this loop. A second
     * module of the same type replaces the first.
     */
    init {
        for (module in ServiceLoader.load(AxpModule::class.java)) {
            moduleFactories[module.type] = module.instantiateFactory(this)
        }
    }
    // endregion

    private fun validateSessionParams(displayName: String?, sessionParameters: Map<String, String>?) {
        // A null display name skips these checks; a blank name, or one over 70 characters, throws
        // IllegalArgumentException.
        displayName?.let {
            require(it.isNotBlank())
            require(it.length <= 70) {
                "Display name should not be more than 70 characters"
            }
        }
        sessionParameters?.let {
            // Per the message, the limits 20, 64 and 256 are the record count, the key length and
            // the value length.
            require(it.isOptionalMappedData(
                20,
                64,
                256)) {
                "SessionParameters should be object of type {key: string (64 max length) -> value: string (256 max length)} with maximum 20 records"
            }
        }
    }

    // region userSession flow
    /**
     * Creates a new session, caches its id and notifies the installed modules.
     */
    suspend fun startNewUserSession(
        displayName: String?,
        sessionParameters: Map<String, String>?
    ): AxpResult<UserSessionForModules> {
        // Throws IllegalStateException if a session is already held, before any validation or
        // network call.
        check(this.userSession == null)
        validateSessionParams(displayName, sessionParameters)

        // processSessionResult runs before the result is returned, so callers already see
        // userSession set.
        return coreFactory.createSession(displayName, sessionParameters).also { processSessionResult(it) }
    }

    /**
     * A failure leaves all state unchanged. On success the session is stored, then its id is
     * cached, then each installed factory is notified.
     */
    private suspend fun processSessionResult(result: AxpResult<UserSessionForModules>) {
        if (result is AxpSuccessResult) {
            userSession = result.value

            cacheProvider.putString(AXP_SESSION_ID, result.value.sessionId)
            moduleTypes.forEach { moduleFactories[it]?.onSessionInitialized(result.value) }
        }
    }

    fun startNewUserSessionAsync(
        displayName: String,
        sessionParameters: Map<String, String>?,
        responseHandler: ResponseHandler<UserSession>
    ) {
        // The checks run on the caller's thread, so misuse throws at once; startNewUserSession
        // repeats them inside the coroutine.
        check(this.userSession == null)
        validateSessionParams(displayName, sessionParameters)

        coroutineScope.handleAsyncOperationWithCallback(responseHandler) {
            startNewUserSession(displayName, sessionParameters)
        }
    }

    /**
     * Loads an existing session by its id and notifies the installed modules.
     */
    suspend fun resumeUserSession(sessionId: String): AxpResult<UserSessionForModules> {
        check(this.userSession == null)

        return coreFactory.getSession(sessionId)
            .also {
                processSessionResult(it)
                it.onSuccess { session -> userSession = session }
            }
    }

    fun resumeUserSessionAsync(
        sessionId: String,
        responseHandler: ResponseHandler<UserSession>
    ) {
        check(this.userSession == null)

        coroutineScope.handleAsyncOperationWithCallback(responseHandler) {
            resumeUserSession(sessionId)
        }
    }

    /**
     * Closes the current session, clears the cached id and shuts down the installed modules.
     */
    suspend fun terminateUserSession(): AxpResult<Unit> {
        // checkNotNull throws IllegalStateException when no session is held.
        val sessionId = checkNotNull(userSession).sessionId
        return coreFactory.terminateSession(sessionId, SessionsApi.ReasonEndChatSession.USER_CLOSED)
            .also {
                // This cleanup runs whatever the server returns, so a failed termination still
                // clears the cache, drops the session, clears the global sdk and shuts the modules
                // down.
                cacheProvider.remove(AXP_SESSION_ID)
                userSession = null
                // Once sdk is null, getAssertedSdk throws SdkNotConfiguredException and
                // createAxpClientSdk may run again.
                sdk = null
                moduleTypes.forEach { moduleFactories[it]?.onSdkShutdown() }
            }
    }

    fun terminateUserSessionAsync(responseHandler: ResponseHandler<Unit>) {
        checkNotNull(userSession)

        coroutineScope.handleAsyncOperationWithCallback(responseHandler) {
            terminateUserSession()
        }
    }

    /**
     * Re-syncs the current session; if the server returns a new session id, modules and listeners are notified.
     */
    internal suspend fun reSyncSession(): AxpResult<UserSessionForModules> {
        logger.info("Starting to re-sync session with sessionId: {}", userSession?.sessionId)

        // Throws IllegalStateException when no session is held. coreFactory may return a newly
        // created session if the old one can no longer be fetched.
        return coreFactory.reSyncSession(checkNotNull(userSession).sessionId)
            .also { processReSyncSessionResult(it) }
    }

    private suspend fun processReSyncSessionResult(result: AxpResult<UserSessionForModules>) {
        if (result is AxpSuccessResult) {
            val newSession = result.value
            val oldSessionId = userSession?.sessionId
            // For example, a held id A and a returned id B trigger every notification below, while
            // a returned A does nothing.
            if (newSession.sessionId != oldSessionId) {
                // The cache is updated first. Then the held UserSessionImpl is changed in place
                // rather than replaced, so code holding that object sees the new id. Modules, the
                // flow and the listeners are notified in that order.
                cacheProvider.putString(AXP_SESSION_ID, newSession.sessionId)
                logger.info(
                    "SessionId has changed. Updating the sessionId and notifying the modules and listeners, New SessionId:{}",
                    newSession.sessionId
                )
                (userSession as UserSessionImpl).sessionId = newSession.sessionId
                moduleTypes.forEach { moduleFactories[it]?.onSessionChanged(newSession) }
                sessionChangedMutableSharedFlow.emit(newSession.sessionId)
                sessionChangeListenerSet.forEach { sessionChangedListener -> sessionChangedListener.onFieldChanged(newSession.sessionId) }
            }
        } else if (result is AxpFailureResult) {
            // A failed re-sync only logs; the current session and the cached id stay as they were.
            logger.warn("Failed to re-sync session. Result: {}", result.error)
        }
    }

    // endregion

    // region Default conversation

    /**
     * Resumes the cached session if there is one (falling back to a new session when it can no longer be loaded),
     * otherwise starts a new session, and returns its first conversation.
     */
    suspend fun getDefaultConversation(): AxpResult<Conversation> {
        // Both branches call methods that require userSession to be null, so calling this while a
        // session is held throws IllegalStateException.
        val existingSessionId = cacheProvider.getString(AXP_SESSION_ID)
        val sessionResult: AxpResult<UserSessionForModules> = if (existingSessionId != null) {
            logger.info("Resuming existing session, found sessionId in cache., SessionId:{}", existingSessionId)
            val resumeUserSessionResult = resumeUserSession(existingSessionId)
            // Only SessionNotFound, Forbidden or Unauthorized discard the cached id and start
            // over. Other failures, such as network errors, are returned as they are, and the
            // cached id stays for a later attempt.
            if (resumeUserSessionResult is AxpFailureResult && validGetSessionFailureSet.contains(resumeUserSessionResult.error)
            ) {
                logger.info("Failed to load old session, starting new session, sessionId:{}", existingSessionId)
                cacheProvider.remove(AXP_SESSION_ID)
                // userSession is still null after a failed resume, so this call passes its own
                // check.
                startNewUserSession(config.sdkConfig.getDisplayName(), config.sdkConfig.getSessionParameters())
            } else {
                resumeUserSessionResult
            }
        } else {
            logger.info("Starting new session")
            startNewUserSession(config.sdkConfig.getDisplayName(), config.sdkConfig.getSessionParameters())
        }

        // Takes the session's first conversation, and first() throws NoSuchElementException if
        // there is none. Failures are rewrapped to change the result type.
        return when (sessionResult) {
            is AxpSuccessResult -> sessionResult.value.conversations.first().asSuccessResult
            is AxpFailureResult -> AxpFailureResult(sessionResult.error)
        }
    }

    fun getDefaultConversationAsync(responseHandler: ResponseHandler<Conversation>) {
        // Unlike the other Async methods, this one makes no synchronous checks.
        coroutineScope.handleAsyncOperationWithCallback(responseHandler) {
            getDefaultConversation()
        }
    }
    // endregion

    fun addOnSessionChangedListener(listener: FieldChangedListener<String>) {
        sessionChangeListenerSet.add(listener)
    }

    fun removeOnSessionChangedListener(listener: FieldChangedListener<String>) {
        sessionChangeListenerSet.remove(listener)
    }
}

/**
 * Process-wide singleton, set by createAxpClientSdk and cleared by terminateUserSession.
 */
internal var sdk: AxpClientSdkImpl? = null

/**
 * Errors that mean a session cannot be reused. getDefaultConversation and
 * AxpCoreFactory.reSyncSession use them to decide when to start a new session.
 */
internal val validGetSessionFailureSet: Set<AxpSdkError> = setOf(SessionNotFound, Forbidden, Unauthorized)

internal fun getAssertedSdk(): AxpClientSdkForModules {
    return sdk ?: throw SdkNotConfiguredException()
}

/**
 * Create the singleton instance of the AXP Client SDK.
 * @throws IllegalStateException if the singleton instance of the AXP Client SDK is created more than once
 */
internal fun createAxpClientSdk(config: AxpSdkConfigImpl): AxpClientSdkImpl {
    check(sdk == null)
    // sdk is assigned only after the constructor, including module discovery, has finished.
    return AxpClientSdkImpl(config).apply { sdk = this }
}
