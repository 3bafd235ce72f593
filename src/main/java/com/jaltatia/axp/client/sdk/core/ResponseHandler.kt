package com.jaltatia.axp.client.sdk.core

/**
 * This is a simple handler interface to obtain a response of an asynchronous call
 * The only overriding methods are onSuccess(...) and onFailure(...)
 *
 * @param T Type of the object being held by AxpResult on success
 */
interface ResponseHandler<T> {
    /**
     * Called when there is a successful result from an asynchronous call
     *
     * @param result The resulting object
     */
    fun onSuccess(result: T)

    /**
     * Called when there was a failure
     *
     * @param error The error holding the failure information
     */
    fun onFailure(error: AxpSdkError)
}
