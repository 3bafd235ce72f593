package com.jaltatia.axp.client.sdk.core.internal

import com.jaltatia.axp.client.sdk.core.AxpSdkConfig
import com.jaltatia.axp.client.sdk.core.SdkConfigKey

/**
 * Fixed agent used whenever no application context is configured.
 */
private const val clientSdkVersionString = "AxpClientSdk/1.0"

/**
 * Returns the default USER-AGENT.
 *
 * Defaults to `AxpClientSdk/1.0` when no application context is configured. Otherwise the
 * USER-AGENT is generated from the configured application context.
 */
internal val AxpSdkConfig.defaultUserAgent: String
    get() {
        // Any non-null APPLICATION_CONTEXT value is handed to the Android generator as its
        // context.
        return when (val context: Any? = sdkConfig?.get(SdkConfigKey.APPLICATION_CONTEXT)) {
            null -> {
                clientSdkVersionString
            }

            else -> {
                getAndroidUserAgent(androidUserAgent = context) ?: clientSdkVersionString
            }
        }
    }

private fun getAndroidUserAgent(androidUserAgent: Any): String {
    return AndroidUserAgentGenerator(context = androidUserAgent).getUserAgentString()
}
