/*
 * AxpSdkError that carries violated constraint descriptions as a set.
 */
package com.jaltatia.axp.client.sdk.core

data class ConstraintViolation(val violations: Set<String>) : AxpSdkError {
    /**
     * Duplicates collapse, so ("a", "a") stores {a}.
     */
    constructor(vararg violation: String) : this(setOf(*violation))

    override fun toString(): String = "<ConstraintViolation $violations>"
}
