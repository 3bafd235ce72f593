package com.jaltatia.axp.client.sdk

import com.jaltatia.axp.client.sdk.core.AxpClientSdk
import com.jaltatia.axp.client.sdk.core.AxpFailureResult
import com.jaltatia.axp.client.sdk.core.AxpResult
import com.jaltatia.axp.client.sdk.core.AxpSdkConfig
import com.jaltatia.axp.client.sdk.core.AxpSdkError
import com.jaltatia.axp.client.sdk.core.AxpSuccessResult
import com.jaltatia.axp.client.sdk.core.Conversation
import com.jaltatia.axp.client.sdk.core.ResponseHandler
import com.jaltatia.axp.client.sdk.core.SdkConfigKey
import com.jaltatia.axp.client.sdk.core.internal.sdk
import example.LoginJwtProvider
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import standin.ChatBackendStandIn

const val INTEGRATION_ID = "1b4e28ba-2fa1-11d2-883f-0016d3cca427"
const val APP_KEY = "test-app-key"

/** Starts a stand-in on a free port and makes this JVM trust it. */
fun startStandIn(holdMillis: Long = 10_000): ChatBackendStandIn = ChatBackendStandIn(holdMillis = holdMillis, out = {}).start().also {
    System.setProperty("javax.net.ssl.trustStore", it.trustStore.path)
    System.setProperty("javax.net.ssl.trustStoreType", "JKS")
}

fun configure(standIn: ChatBackendStandIn, user: String, config: Map<SdkConfigKey, Any>? = null): AxpSdkConfig =
    AxpClientSdk.configureSdk(standIn.host, APP_KEY, INTEGRATION_ID, LoginJwtProvider(user, INTEGRATION_ID), config)

/** Ends any open session and forgets the SDK singleton, so the next test can configure again. */
fun resetSdk() {
    runBlocking { sdk?.takeIf { it.userSession != null }?.let { AxpClientSdk.shutDown() } }
    sdk = null
}

/** Configures the SDK for [user] and opens the default conversation. */
suspend fun openConversation(standIn: ChatBackendStandIn, user: String, config: Map<SdkConfigKey, Any>? = null): Conversation {
    configure(standIn, user, config)
    return (AxpClientSdk.getDefaultConversation() as AxpSuccessResult).value
}

/** A handler that completes [future] with the result it is given. */
fun <T> handler(future: CompletableFuture<AxpResult<T>>) = object : ResponseHandler<T> {
    override fun onSuccess(result: T) { future.complete(AxpSuccessResult(result)) }
    override fun onFailure(error: AxpSdkError) { future.complete(AxpFailureResult(error)) }
}

/** The value of a result that must be a success. */
fun <T> AxpResult<T>.value() = (this as AxpSuccessResult).value

/** Runs [block], failing the test after [seconds]. */
suspend fun <T> within(seconds: Long = 10, block: suspend () -> T) = withTimeout(seconds * 1000) { block() }
