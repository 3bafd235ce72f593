package com.jaltatia.axp.client.sdk.core.internal

import com.jaltatia.axp.client.sdk.core.AxpSdkError

/**
 * Error which aggregates several errors, possibly of few different types. That way
 * we can group errors of the same type in case we want to report several errors of same type.
 */
data class AggregatedError(val errors: List<AxpSdkError>) : AxpSdkError {
    /**
     * One line per error in list order; an empty list yields an empty string.
     */
    override fun toString(): String {
        return errors.joinToString("\n") {
            it.toString()
        }
    }
}
