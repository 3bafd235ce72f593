/*
 * Stateless singleton AxpSdkError; equality and toString come from the data object.
 */
package com.jaltatia.axp.client.sdk.core

data object SessionNotFound: AxpSdkError
