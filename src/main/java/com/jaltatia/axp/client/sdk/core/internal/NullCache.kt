package com.jaltatia.axp.client.sdk.core.internal

/**
 * The storage used when no Android context is configured: it keeps nothing, so every read is null.
 */
internal object NullCache : PersistentStorage {
    override fun putString(key: String, value: String): Boolean = false
    override fun getString(key: String): String? = null

    override fun putStringSet(key: String, value: Set<String>): Boolean = false
    override fun getStringSet(key: String): Set<String>? = null

    override fun remove(key: String) {}
}
