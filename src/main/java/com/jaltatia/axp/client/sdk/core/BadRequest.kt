/*
 * Singleton AxpSdkError with no fields; as a data object, toString prints BadRequest.
 */
package com.jaltatia.axp.client.sdk.core

data object BadRequest : AxpSdkError
