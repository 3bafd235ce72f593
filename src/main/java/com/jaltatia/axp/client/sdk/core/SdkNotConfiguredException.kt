package com.jaltatia.axp.client.sdk.core

/**
 * Exception thrown when an attempt to call any SDK method is made before SDK has
 * been configured.
 */
class SdkNotConfiguredException : AxpSdkException("The AXP client SDK has not been configured. Call AxpClientSdk.configureSdk() to do so.")
