/*
 * Holds the SDK settings behind the AxpSdkConfig interface and resolves a coroutine dispatcher
 * from the optional config map.
 */
package com.jaltatia.axp.client.sdk.core.internal

import com.jaltatia.axp.client.sdk.core.AxpSdkConfig
import com.jaltatia.axp.client.sdk.core.JwtProvider
import com.jaltatia.axp.client.sdk.core.SdkConfigKey
import kotlinx.coroutines.CoroutineDispatcher

internal data class AxpSdkConfigImpl(
    val hostname: String,
    override val integrationId: String,
    override val jwtProvider: JwtProvider,
    override val sdkConfig: Map<SdkConfigKey, Any>?,
    override val appKey: String
) : AxpSdkConfig {

    /**
     * Computed once at construction and reused on later reads; the source map may be null.
     */
    val coroutineDispatcher: CoroutineDispatcher = sdkConfig.getCoroutineDispatcher()

}
