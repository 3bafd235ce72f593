package com.jaltatia.axp.client.sdk.core.internal

import com.jaltatia.axp.client.sdk.core.AxpSdkConfig
import com.jaltatia.axp.client.sdk.core.SDK_VERSION
import com.jaltatia.axp.client.sdk.core.SdkConfigKey

/**
 * Fixed agent used whenever no application context is configured.
 */
internal const val CLIENT_SDK_USER_AGENT = "AxpClientSdk/$SDK_VERSION"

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
                CLIENT_SDK_USER_AGENT
            }

            else -> {
                getAndroidUserAgent(context = context)
            }
        }
    }

private fun getAndroidUserAgent(context: Any): String {
    return AndroidUserAgentGenerator(context = context).getUserAgentString()
}
