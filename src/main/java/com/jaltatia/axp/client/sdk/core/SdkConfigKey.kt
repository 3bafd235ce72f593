package com.jaltatia.axp.client.sdk.core

/**
 * List of valid configuration keys.
 */
enum class SdkConfigKey {

    /**
     * String: User agent.
     */
    USER_AGENT,

    /**
     * Long: Number of milliseconds to wait for a HTTP connection.
     */
    HTTP_CONNECT_TIMEOUT,

    /**
     * Long: Number of milliseconds to wait for a HTTP read.
     */
    HTTP_READ_TIMEOUT,

    /**
     * Long: Number of milliseconds to wait for a HTTP write.
     */
    HTTP_WRITE_TIMEOUT,

    /**
     * Long: Number of milliseconds to wait for a HTTP keep-alive.
     */
    HTTP_KEEP_ALIVE_DURATION,

    /**
     * Int: HTTP log level.
     */
    HTTP_LOG_LEVEL,

    /**
     * CoroutineDispatcher: Dispatcher onto which the SDK will dispatch Kotlin coroutines.
     */
    COROUTINE_DISPATCHER,

    /**
     * ApplicationContext: Android Application Context.
     */
    APPLICATION_CONTEXT,

    /**
     * Long: Number of milli-seconds to wait before giving up on reconnecting socket.
     */
    RECONNECTION_TIMEOUT,


    /**
     * Int: Number of milli-seconds client could stay inactive
     */
    IDLE_TIMEOUT,

    /**
     * Int: Number of milli-seconds to grace stop the idle timer upon reaching [IDLE_TIMEOUT].
     */
    IDLE_SHUTDOWN_GRACE_TIMEOUT,

    /**
     * String: Push notification config ID.
     */
    PUSH_CONFIG_ID,

    /**
     * Long: Number of milli-seconds by which session resynchronize query is triggered before it expires.
     */
    SESSION_RESYNC_TIME,

    /**
     * String: Display name of current participant.
     * Recommended to set face, first and last name in json object format:
     * {"faceName":"AXP User", "firstName":"AXP", "lastName":"User"}
     */
    DISPLAY_NAME,

    /**
     * Session context parameters.
     */
    SESSION_PARAMETERS
}
