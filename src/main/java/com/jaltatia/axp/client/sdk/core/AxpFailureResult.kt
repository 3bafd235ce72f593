/*
 * Failure AxpResult holding an AxpSdkError; onSuccess skips its lambda and returns this.
 */
package com.jaltatia.axp.client.sdk.core

data class AxpFailureResult<out T : Any?>(val error: AxpSdkError) : AxpResult<T>() {

    override fun onSuccess(lambda: (T) -> Unit): AxpResult<T> {
        // Do nothing
        return this
    }
}
