/*
 * Stateless singleton error; as a data object its toString prints its own name.
 */
package com.jaltatia.axp.client.sdk.core

data object MissingResponseBody: AxpSdkError
