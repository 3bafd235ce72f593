/*
 * Singleton AxpSdkError with no fields, used as a failure value.
 */
package com.jaltatia.axp.client.sdk.core

data object Forbidden : AxpSdkError
