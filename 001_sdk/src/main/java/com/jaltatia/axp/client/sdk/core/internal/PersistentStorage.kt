package com.jaltatia.axp.client.sdk.core.internal

/**
 * Getters return nullable values, so callers need a fallback for absent entries.
 */
interface PersistentStorage {
    fun putString(key: String, value: String): Boolean
    fun getString(key: String): String?

    fun putStringSet(key: String, value: Set<String>): Boolean
    fun getStringSet(key: String): Set<String>?

    fun remove(key: String)
}
