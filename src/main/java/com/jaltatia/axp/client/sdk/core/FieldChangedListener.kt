/*
 * Callback for new field values; as a fun interface, a lambda can implement it.
 */
package com.jaltatia.axp.client.sdk.core

fun interface FieldChangedListener<in T> {

    fun onFieldChanged(newValue: T)
}
