/*
 * Adds a JWT from jwtManager to OkHttp requests, first as an interceptor before sending and again
 * as an authenticator when a server challenges a response. Both paths block the OkHttp thread with
 * runBlocking to call the suspending getToken. Without a token, the interceptor still sends the
 * original request.
 */
package com.jaltatia.axp.client.sdk.core.internal

import com.jaltatia.axp.client.sdk.util.summary
import com.jaltatia.axp.client.sdk.util.recreateWithAuthorizationHeader
import kotlinx.coroutines.runBlocking
import okhttp3.Authenticator
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class OkHttpAuthenticator(
    private val jwtManager: JwtManager,
) : Authenticator, Interceptor {
    private val log: Logger = LoggerFactory.getLogger("OkHttpAuthenticator")

    override fun intercept(chain: Interceptor.Chain): Response {
        val newRequest = runBlocking {
            val request = chain.request()
            createAuthorizedRequest(request)
        }
        return chain.proceed(newRequest)
    }

    override fun authenticate(route: Route?, response: Response): Request? = runBlocking {
        createAuthorizedRequest(response)
    }

    private suspend fun createAuthorizedRequest(request: Request): Request {
        log.debug("Authenticating {}", request.summary)
        return jwtManager.getToken()?.let { request.recreateWithAuthorizationHeader(it) } ?: run {
            log.warn("Sending request without a token")
            request
        }
    }

    /**
     * Returning null when no token is available tells OkHttp not to retry, so the challenged
     * response is returned to the caller.
     */
    private suspend fun createAuthorizedRequest(response: Response): Request? {
        log.debug("Authenticating {}", response.summary)
        return jwtManager.getToken()?.let { response.request.recreateWithAuthorizationHeader(it) }
    }
}
