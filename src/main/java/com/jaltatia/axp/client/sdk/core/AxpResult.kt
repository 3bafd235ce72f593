package com.jaltatia.axp.client.sdk.core

/**
 * Class that represents result of a method call that is used in situations when
 * actually a single value of one of two given types is supposed to be returned
 */
sealed class AxpResult<out T : Any?> {
    /**
     * Runs lambda only for a success result; a failure result ignores it. Gives back this result.
     */
    abstract fun onSuccess(lambda: (T) -> Unit): AxpResult<T>
}
