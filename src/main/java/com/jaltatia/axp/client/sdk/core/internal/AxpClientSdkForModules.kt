package com.jaltatia.axp.client.sdk.core.internal

import com.jaltatia.axp.client.sdk.core.AxpModuleType
import com.jaltatia.axp.client.sdk.core.AxpSdkConfig
import com.squareup.moshi.Moshi
import kotlinx.coroutines.CoroutineScope
import okhttp3.OkHttpClient

/**
 * [AxpClientSdk] APIs available to the modules.
 */
internal interface AxpClientSdkForModules {

    val config: AxpSdkConfig

    val integrationId: String

    val appKey: String

    val coroutineScope: CoroutineScope

    val userAgent: String

    val userSession: UserSessionForModules?

    val moduleTypes: Set<AxpModuleType>

    val moduleFactories: Map<AxpModuleType, AxpModuleFactory>

    /**
     * Throws MissingAxpModuleException when the type is not in moduleTypes.
     */
    fun assertModuleInstalled(moduleType: AxpModuleType)

    /**
     * Null when no session exists. The implementation queries the session API on every call.
     */
    suspend fun getUserId(): String?

    suspend fun isUserAuthenticated(): Boolean?

    // ===== modules access to dependencies from core SDK =====

    val httpClient: OkHttpClient

    fun <T : Any> createService(service: Class<T>, basePath: String, moshi: Moshi? = null): T
}
