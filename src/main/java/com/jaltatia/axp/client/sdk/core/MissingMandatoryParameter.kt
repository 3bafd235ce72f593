/*
 * Error value naming a required parameter and the location where it was found missing.
 */
package com.jaltatia.axp.client.sdk.core

data class MissingMandatoryParameter(val parameter: String, val location: String): AxpSdkError {
    override fun toString(): String {
        return "<MissingMandatoryParameter \"$parameter\" in \"$location\">"
    }
}
