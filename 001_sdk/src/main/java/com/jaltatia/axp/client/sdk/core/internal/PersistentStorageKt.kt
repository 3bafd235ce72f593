@file:JvmName("PersistentStorageKt")

package com.jaltatia.axp.client.sdk.core.internal

fun createCache(sdkConfig: com.jaltatia.axp.client.sdk.core.AxpSdkConfig): PersistentStorage {
    val context = sdkConfig.sdkConfig?.get(com.jaltatia.axp.client.sdk.core.SdkConfigKey.APPLICATION_CONTEXT)
    // With no sdkConfig map or no APPLICATION_CONTEXT entry, NullCache replaces shared-preference
    // storage.
    return when (context) {
        null -> NullCache
        else -> com.jaltatia.axp.client.sdk.core.internal.SharedPreferencePersistStorage(context)
    }
}
