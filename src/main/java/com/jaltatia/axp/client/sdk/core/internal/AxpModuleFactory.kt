package com.jaltatia.axp.client.sdk.core.internal

/**
 * Every hook has an empty default body, so implementations override only the lifecycle events they
 * care about.
 */
internal interface AxpModuleFactory {

    /**
     * useful as the module has now an initialized state
     */
    suspend fun onSessionInitialized(session: UserSessionForModules) { /* Just to not enforce implementations */ }

    /**
     * Whenever the sdk is shutting down or closing
     */
    suspend fun onSdkShutdown() { /* Just to not enforce implementations */ }

    /**
     * if the session is changed
     */
    suspend fun onSessionChanged(newSession: UserSessionForModules) { /* Just to not enforce implementations */ }
}
