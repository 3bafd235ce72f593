package com.jaltatia.axp.client.sdk.core.internal

import com.jaltatia.axp.client.sdk.core.AxpModuleType
import com.jaltatia.axp.client.sdk.core.AxpSdkError
import com.jaltatia.axp.client.sdk.core.Forbidden
import com.jaltatia.axp.client.sdk.core.SdkNotConfiguredException
import com.jaltatia.axp.client.sdk.core.SessionNotFound
import com.jaltatia.axp.client.sdk.core.Unauthorized
import com.jaltatia.axp.client.sdk.core.model.SessionResponse
import com.squareup.moshi.Moshi
import okhttp3.OkHttpClient
import org.slf4j.LoggerFactory

/**
 * Expose an API surface to the internal core SDK modules to query the core SDK state.
 */
internal class AxpClientSdkImpl(override val config: AxpSdkConfigImpl) : AxpClientSdkForModules {

    override val integrationId = config.integrationId
    override val appKey = config.appKey
    override val coroutineScope = config.coroutineScope

    private val log = LoggerFactory.getLogger(this::class.simpleName)

    // TODO configuration for priority/HTTP client shutdown
    override val httpClient: OkHttpClient =
        OkHttpClient.Builder()
            .build()
            .also {
                log.debug(
                    "Client connection pool size={}", it.connectionPool().idleConnectionCount(
                    )
                )
            }

    val userAgentGenerator = config.platformContext?.let { AndroidUserAgentGenerator(it) }
    /**
     * A null platformContext (no Android context) gives the same fallback as a failed reflection.
     */
    override val userAgent: String =
        userAgentGenerator?.getUserAgentString() ?: "AxpClientSdk/1.0"

    /**
     * The custom getter rebuilds the session on every read; nothing is cached.
     */
    override val userSession: UserSessionForModules? get() = getSession()?.asUserSession(this)

    /**
     * Reads config on each access, so it follows later changes to moduleInstances.
     */
    override val moduleTypes get() = config.moduleInstances.keys

    override val moduleFactories get() = config.moduleInstances

    override fun assertModuleInstalled(moduleType: AxpModuleType) {
        if (moduleType !in moduleTypes) {
            throw ModuleNotFoundException(moduleType)
        }
    }

    /**
     * Property initializers run in declaration order. This must stay below httpClient, which is
     * still null before its own initializer runs.
     */
    private val coreWebApi = createService<CoreApi>(RestUrl.getCoreWebUrl("v2"))
    override suspend fun isUserAuthenticated() = getSession(coreWebApi)?.isAuthenticated

    override suspend fun getUserId() = getSession(coreWebApi)?.userId

    /**
     * SessionNotFound, Forbidden and Unauthorized mean no usable session and give null. Any other
     * failure throws.
     */
    internal suspend fun getSession(coreWebApi: CoreApi): SessionResponse? {
        val getSessionResponse = coreWebApi.getSession()
        return when (getSessionResponse) {
            is Success -> getSessionResponse.data
            is Failure -> when (getSessionResponse.error) {
                in validGetSessionFailureSet -> null
                else -> throw unexpectedServiceResponse(getSessionResponse)
            }
        }
    }

    override fun <T : Any> createService(service: Class<T>, basePath: String, moshi: Moshi?)
        = httpClient.createService(service, basePath, moshi)
}

/**
 * Singleton holder, assigned only by createAxpClientSdk.
 */
internal var sdk: AxpClientSdkImpl? = null

internal val validGetSessionFailureSet: Set<AxpSdkError> = setOf(SessionNotFound, Forbidden, Unauthorized)

internal fun getAssertedSdk(): AxpClientSdkForModules {
    return sdk ?: throw SdkNotConfiguredException()
}

/**
 * Create the singleton instance of the AXP Client SDK.
 * @throws IllegalStateException if the singleton instance of the AXP Client SDK is created more than once
 */
internal fun createAxpClientSdk(config: AxpSdkConfigImpl): AxpClientSdkImpl {
    // Throws IllegalStateException if an instance already exists.
    check(sdk == null)
    // sdk is set only after construction finishes, so getAssertedSdk throws during the
    // constructor.
    return AxpClientSdkImpl(config).apply { sdk = this }
}
