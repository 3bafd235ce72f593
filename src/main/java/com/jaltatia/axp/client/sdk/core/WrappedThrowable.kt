package com.jaltatia.axp.client.sdk.core

/**
 * An error type indicating that an unexpected exception has been thrown by the SDK
 *
 * @property throwable The unexpected exception
 */
data class WrappedThrowable(val throwable: Throwable): AxpSdkError
