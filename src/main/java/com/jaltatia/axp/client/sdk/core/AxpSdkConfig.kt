/*
 * Read-only view of the SDK settings that AxpClientSdk.configureSdk builds after
 * validateSdkParams, then returns.
 */
package com.jaltatia.axp.client.sdk.core

/**
 * Previously validated configuration parameters
 */
interface AxpSdkConfig {
    val jwtProvider: JwtProvider
    val integrationId: String
    val sdkConfig: Map<SdkConfigKey, Any>?
    val appKey: String
}
