package com.jaltatia.axp.client.sdk.core

/**
 * Exception raised when attempted to access module API object of the module that is not loaded to SDK.
 */
internal class MissingAxpModuleException(val type: AxpModuleType) : AxpSdkException()
