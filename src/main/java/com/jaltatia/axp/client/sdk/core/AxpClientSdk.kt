package com.jaltatia.axp.client.sdk.core

import com.jaltatia.axp.client.sdk.core.internal.AxpClientSdkImpl
import com.jaltatia.axp.client.sdk.core.internal.AxpSdkConfigImpl
import com.jaltatia.axp.client.sdk.core.internal.createAxpClientSdk
import com.jaltatia.axp.client.sdk.core.internal.getAssertedSdk
import com.jaltatia.axp.client.sdk.core.internal.sdk
import com.jaltatia.axp.client.sdk.core.internal.validateSdkParams

import kotlinx.coroutines.flow.SharedFlow

const val SDK_VERSION = "1.0"

/**
 * Casts to AxpClientSdkImpl; any other implementation would throw ClassCastException here.
 */
private fun getMyAssertedSdk() = getAssertedSdk() as AxpClientSdkImpl

/**
 * SDK main class. SDK should be first configured with [configureSdk] call.
 */
abstract class AxpClientSdk private constructor() {

    /**
     * All entry points live here because the class has only a private constructor.
     */
    companion object {

        /**
         * @return [AxpSdkConfig] instance of SDK if it is already created or null otherwise
         */
        val sdkConfig: AxpSdkConfig? get() = sdk?.config

        /**
         * @return [UserSession] instance associated with current SDK if it is already authenticated or null otherwise
         */
        val userSession: UserSession? get() = sdk?.userSession

        /**
         * Reads through getAssertedSdk, not the nullable sdk used by sdkConfig and userSession.
         */
        internal val modules: Set<AxpModuleType> get() = getAssertedSdk().moduleTypes

        /**
         * Flow that allows to subscribe to events of session changes - session creation or session destruction.
         * Is is possible that sequential session creations and destructions will be replaced with a single event -
         * only final session state change is guaranteed to be notified.
         * It is allowed to subscribe to it only once at a time - attempt to subscribe while there is another
         * subscription will result in IllegalStateException being thrown.
         * On session destruction SessionTerminatedException will be thrown to subscriber.
         * [sessionChangedFlow] is a subscription resource and after calling its `collect()` method
         * one has to call `cancel()` method to free that resource, similar to the way it is done for
         * Kotlin's Flow objects. If a collect() call on a cold flow was nested inside another
         * collect() call, then cancelling the outer collect() will cancel the inner collection
         * as well.
         * TODO better flow API documentation and usage examples.
         */
        val sessionChangedFlow: SharedFlow<String> get() = getMyAssertedSdk().sessionChangedSharedFlow

        /**
         * Initialize SDK with configuration parameters.
         *
         * @param host A host parameter. If this parameter contains "." symbol, then it is used as is.
         * Otherwise complete host address is assembled as `host + ".cc.avayacloud.com"`.
         * One region code from [AxpApiRegion] object should be prepended to ".cc.avayacloud.com"
         *
         * @param appKey Application key, provided by administrator
         *
         * @param integrationId Integration ID of end-user's application to access the correct version of dialog
         * engine
         *
         * @param jwtProvider certain [JwtProvider] instance
         *
         * @param configMap Map of optional configuration parameters. If null, then all parameters get default
         * values.
         * If some parameters and those parameters' values are not specified, then default values are used
         * for them.
         *
         * @return [AxpSdkConfig] instance with given parameters.
         *
         * Once this function has been called and the SDK has been successfully created, it must not
         * be called again before calling `AxpClientSdk.shutDown()`.
         */
        fun configureSdk(
            host: String,
            appKey: String,
            integrationId: String,
            jwtProvider: JwtProvider,
            configMap: Map<SdkConfigKey, Any>? = null
        ): AxpSdkConfig {

            // Complete host address is assembled.
            val hostUrl = if (host.contains(".")) {
                // Any dot counts as a full host name, so "na" gains the domain suffix but "x.na"
                // is kept unchanged.
                host
            } else {
                "$host.cc.avayacloud.com"
            }

            // Use a shallow copy of the provided configMap, which is then validated and stored.
            val copiedConfigMap = configMap?.toMap()

            // Validates the copy, so later changes to the caller's map cannot alter what was
            // checked; the values themselves are still shared.
            validateSdkParams(host, integrationId, copiedConfigMap)

            // The config is built only after validation returns, from the same copied map.
            val sdkConfig =
                AxpSdkConfigImpl(hostUrl, integrationId, jwtProvider, copiedConfigMap, appKey)
            // The object returned below is the same instance handed to the SDK here.
            createAxpClientSdk(sdkConfig)

            return sdkConfig
        }

        /**
         * Creates default conversation with specified identity parameters and retrieves corresponding API object
         *
         * TODO Retry strategy, timeout?
         *
         * @return [AxpResult] that contains either success with [Conversation] API object or [AxpSdkError] failure
         *
         * TODO add detailed description
         */
        suspend fun getDefaultConversation() = getMyAssertedSdk().getDefaultConversation()

        /**
         * Creates default conversation with specified identity parameters and invokes the
         * `responseHandler` with either a successful result containing the [Conversation]
         * API object or a failure result containing an [AxpSdkError]
         * TODO add detailed description
         */
        fun getDefaultConversation(responseHandler: ResponseHandler<Conversation>) =
            getMyAssertedSdk().getDefaultConversationAsync(responseHandler)

        /**
         * After call to this function SDK configuration is lost and SDK needs to be configured with
         * [AxpClientSdk.configureSdk] again.
         *
         * TODO clarify whether just disconnect or force terminate of all ongoing dialogs and their data
         */
        suspend fun shutDown() = getMyAssertedSdk().terminateUserSession()

        /**
         * Same as [AxpClientSdk.shutDown] and invokes `responseHandler` upon shutdown completion
         */
        fun shutDown(responseHandler: ResponseHandler<Unit>) =
            getMyAssertedSdk().terminateUserSessionAsync(responseHandler)

        /**
         * Acts on the global SDK, like the other entry points here.
         */
        fun addOnSessionChangedListener(listener: FieldChangedListener<String>) =
            getMyAssertedSdk().addOnSessionChangedListener(listener)

        /**
         * Should be given the same listener object that was passed to addOnSessionChangedListener.
         */
        fun removeOnSessionChangedListener(listener: FieldChangedListener<String>) =
            getMyAssertedSdk().removeOnSessionChangedListener(listener)
    }
}
