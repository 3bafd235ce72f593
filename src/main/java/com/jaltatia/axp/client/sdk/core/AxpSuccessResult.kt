/*
 * Success AxpResult: onSuccess hands the held value to the lambda, then returns this.
 */
package com.jaltatia.axp.client.sdk.core

data class AxpSuccessResult<out T : Any?>(val value: T) : AxpResult<T>() {

    override fun onSuccess(lambda: (T) -> Unit): AxpResult<T> {
        lambda(value)
        return this
    }
}
