/*
 * Stateless singleton AxpSdkError, so callers match it with an is check or equality.
 */
package com.jaltatia.axp.client.sdk.core

data object NoAuthenticationToken: AxpSdkError
