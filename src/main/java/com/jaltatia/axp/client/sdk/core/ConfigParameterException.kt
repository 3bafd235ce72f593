/*
 * Abstract config error that keeps the parameter name; detailMessage becomes the AxpSdkException
 * message.
 */
package com.jaltatia.axp.client.sdk.core

abstract class ConfigParameterException(
    val parameterName: String,
    detailMessage: String
) : AxpSdkException(detailMessage)
