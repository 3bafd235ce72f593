/*
 * Key-value storage contract for strings and string sets, backed by shared preferences when an
 * application context is configured.
 */
package com.jaltatia.axp.client.sdk.core.internal

import com.jaltatia.axp.client.sdk.core.AxpSdkConfig
import com.jaltatia.axp.client.sdk.core.SdkConfigKey

interface PersistentStorage {
    fun putString(key: String, value: String): Boolean
    fun getString(key: String): String?

    fun putStringSet(key: String, value: Set<String>): Boolean
    fun getStringSet(key: String): Set<String>?

    fun remove(key: String)
}

/**
 * If sdkConfig has no config map or no application context, NullCache is returned instead of
 * shared preferences.
 */
fun createCache(sdkConfig: AxpSdkConfig): PersistentStorage {
    val context = sdkConfig.sdkConfig?.get(SdkConfigKey.APPLICATION_CONTEXT)
    return when (context) {
        null -> NullCache
        else -> SharedPreferencePersistStorage(context)
    }
}
