package com.jaltatia.axp.client.sdk.core

/**
 * TODO add exception hierarchy that allows to understand if it is recoverable by just retry or not
 * TODO make default constructor of this exception private
 */
open class AxpSdkException : RuntimeException {

    /**
     * Internal constructors keep code outside this module from creating these exceptions directly.
     */
    internal constructor() : super()

    internal constructor(message: String) : super(message)
}
