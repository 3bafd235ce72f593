/*
 * Singleton AxpSdkError with no fields, so it carries no details about the cause.
 */
package com.jaltatia.axp.client.sdk.core

data object UnknownError: AxpSdkError
