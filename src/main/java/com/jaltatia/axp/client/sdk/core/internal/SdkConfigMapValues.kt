/*
 * Reads typed settings from a map keyed by SdkConfigKey. The base getters return null when the key
 * is absent or mapped to null, and throw InvalidConfigParameterException when the value has the
 * wrong type. The public-facing getters accept a null map, fill in defaults and clamp ranges. For
 * example, an IDLE_TIMEOUT of 100 becomes 300, and an absent HTTP_LOG_LEVEL becomes BASIC. A
 * wrongly typed value still throws instead of falling back to the default.
 */
package com.jaltatia.axp.client.sdk.core.internal

import com.jaltatia.axp.client.sdk.core.InvalidConfigParameterException
import com.jaltatia.axp.client.sdk.core.SdkConfigKey
import com.jaltatia.axp.client.sdk.util.HttpLogLevel
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Value getter extensions for SDK config map.
 */
internal fun Map<SdkConfigKey, *>.getIntConfig(key: SdkConfigKey): Int? = when (val value = this[key]) {
    // Map lookup returns null both for a missing key and for a key stored with null, so both cases
    // end here.
    null -> null
    !is Int -> {
        throw InvalidConfigParameterException(key, value, " Was expecting an integer.")
    }

    else -> value
}

internal fun <K, V> Map<SdkConfigKey, *>.getMapConfig(key: SdkConfigKey): Map<K, V>? = when (val value = this[key]) {
    null -> null
    !is Map<*, *> -> {
        throw InvalidConfigParameterException(key, value, " Was expecting a map.")
    }

    else -> {
        // Because of type erasure, wrong entry types are not caught by this cast. They surface
        // later, where an entry is read as K or V.
        @Suppress("UNCHECKED_CAST")
        // Key and value types are not verified here.
        value as Map<K, V>
    }
}

/**
 * An Int is widened so that small literals are accepted for Long settings. Other numeric types,
 * such as Double, still throw.
 */
internal fun Map<SdkConfigKey, *>.getLongConfig(key: SdkConfigKey): Long? = when (val value = this[key]) {
    null -> null
    is Int -> value.toLong()
    is Long -> value
    else -> {
        throw InvalidConfigParameterException(key, value, " Was expecting an integer.")
    }
}

internal fun Map<SdkConfigKey, *>.getStringConfig(key: SdkConfigKey): String? = when (val value = this[key]) {
    null -> null
    !is String -> {
        throw InvalidConfigParameterException(key, value, " Was expecting a string.")
    }

    else -> value
}

internal fun Map<SdkConfigKey, *>.getCoroutineDispatcherValue(): CoroutineDispatcher? =
    when (val value = this[SdkConfigKey.COROUTINE_DISPATCHER]) {
        null -> null
        !is CoroutineDispatcher -> {
            throw InvalidConfigParameterException(SdkConfigKey.COROUTINE_DISPATCHER, value,
                " Was expecting a coroutine dispatcher.")
        }

        else -> value
    }

internal fun Map<SdkConfigKey, *>.getHttpLogLevelValue(): HttpLogLevel? =
    when (val value = this[SdkConfigKey.HTTP_LOG_LEVEL]) {
        null -> null
        !is HttpLogLevel -> {
            throw InvalidConfigParameterException(SdkConfigKey.HTTP_LOG_LEVEL, value,
                " Was expecting an HTTP log level.")
        }

        else -> value
    }

/**
 * A null map yields null, the same as an absent key.
 */
internal fun Map<SdkConfigKey, *>?.getUserAgent(): String? = this?.getStringConfig(SdkConfigKey.USER_AGENT)

// IDLE_SHUTDOWN_GRACE_TIMEOUT: default 30, clamp [30, 300].
internal fun Map<SdkConfigKey, *>?.getIdleGraceTimeout(): Int =
    (this?.getIntConfig(SdkConfigKey.IDLE_SHUTDOWN_GRACE_TIMEOUT) ?: 30).coerceIn(30, 300)

// RECONNECTION_TIMEOUT: default 300, clamp [120, 900].
internal fun Map<SdkConfigKey, *>?.getReconnectionTimeout(): Int =
    (this?.getIntConfig(SdkConfigKey.RECONNECTION_TIMEOUT) ?: 300).coerceIn(120, 900)

// IDLE_TIMEOUT: default 900. Valid range is [300, 3300] plus the
// value 0, which passes through unchanged. Negative and positive out-of-range
// values are both pinned into [300, 3300].
internal fun Map<SdkConfigKey, *>?.getIdleTimeout(): Int {
    val v = this?.getIntConfig(SdkConfigKey.IDLE_TIMEOUT)
    // Examples: absent gives 900, 0 stays 0, 100 becomes 300, 5000 becomes 3300.
    return if (v == 0) 0 else (v ?: 900).coerceIn(300, 3300)
}

// HTTP_CONNECT_TIMEOUT: default 30.
internal fun Map<SdkConfigKey, *>?.getHttpConnectTimeout(): Long =
    this?.getLongConfig(SdkConfigKey.HTTP_CONNECT_TIMEOUT) ?: 30L

internal fun Map<SdkConfigKey, *>?.getPushConfigId(): String? = this?.getStringConfig(SdkConfigKey.PUSH_CONFIG_ID)

internal fun Map<SdkConfigKey, *>?.getDisplayName(): String? = this?.getStringConfig(SdkConfigKey.DISPLAY_NAME)

// SESSION_RESYNC_TIME: null/absent and 0 resolve to 0, any other value
// clamps [60, 300].
internal fun Map<SdkConfigKey, *>?.getSessionReSyncTime(): Int {
  val v = this?.getIntConfig(SdkConfigKey.SESSION_RESYNC_TIME)
  // Examples: 30 becomes 60, 500 becomes 300, and -1 becomes 60.
  return if (v == null || v == 0) 0 else v.coerceIn(60, 300)
}

/**
 * No clamping is applied here. Any Int or Long passes through, and 30 is used when the map or key
 * is absent.
 */
public fun Map<SdkConfigKey, *>?.getHttpReadTimeout(): Long =
    this?.getLongConfig(SdkConfigKey.HTTP_READ_TIMEOUT) ?: 30L

public fun Map<SdkConfigKey, *>?.getHttpWriteTimeout(): Long =
    this?.getLongConfig(SdkConfigKey.HTTP_WRITE_TIMEOUT) ?: 30L

public fun Map<SdkConfigKey, *>?.getHttpKeepAliveDuration(): Long =
    this?.getLongConfig(SdkConfigKey.HTTP_KEEP_ALIVE_DURATION) ?: 30L

/**
 * BASIC is the fallback when no level is configured.
 */
public fun Map<SdkConfigKey, *>?.getHttpLogLevel(): HttpLogLevel =
    this?.getHttpLogLevelValue() ?: HttpLogLevel.BASIC

/**
 * Dispatchers.IO is the fallback when no dispatcher is configured.
 */
public fun Map<SdkConfigKey, *>?.getCoroutineDispatcher(): CoroutineDispatcher =
    this?.getCoroutineDispatcherValue() ?: Dispatchers.IO

/**
 * K and V are inferred as String from the return type. No default is applied, so an absent key
 * gives null.
 */
public fun Map<SdkConfigKey, *>?.getSessionParameters(): Map<String, String>? =
    this?.getMapConfig(SdkConfigKey.SESSION_PARAMETERS)
