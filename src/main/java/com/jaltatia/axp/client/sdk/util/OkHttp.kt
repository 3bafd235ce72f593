/*
 * Extension helpers for OkHttp requests and responses: one-line summaries, body charsets that fall
 * back to UTF-8, an interceptor that adds a User-Agent header, a rebuild that sets bearer and app
 * key headers from the SDK configuration, and full buffering of a response body.
 */
package com.jaltatia.axp.client.sdk.util

import com.jaltatia.axp.client.sdk.core.SdkNotConfiguredException
import com.jaltatia.axp.client.sdk.core.internal.sdk
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer

val Request.summary: String
    get() = "${method} <${url}>"

const val AUTHORIZATION_HEADER = "Authorization"
const val APP_KEY_HEADER = "appkey"
const val USER_AGENT_HEADER = "User-Agent"

/**
 * The charset parameter of the content type is used when present; UTF-8 is used when that
 * parameter or the whole content type is missing.
 */
val RequestBody.contentCharset: Charset
    get() = this.contentType()?.charset(StandardCharsets.UTF_8) ?: StandardCharsets.UTF_8

private fun Request.addUserAgent(userAgent: String): Request =
    newBuilder().addHeader(USER_AGENT_HEADER, userAgent).build()

/**
 * Adds the User-Agent header to every request.
 */
class UserAgentInterceptor(private val userAgent: String) : Interceptor {
    // addHeader appends, so a request that already has a User-Agent ends up with two values.
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request().addUserAgent(userAgent))
}

/**
 * header() replaces existing values, and an SdkNotConfiguredException is thrown when sdk is null
 * or its appKey is null.
 */
fun Request.recreateWithAuthorizationHeader(bearerToken: String): Request = newBuilder()
    .header(AUTHORIZATION_HEADER, "Bearer $bearerToken")
    .header(APP_KEY_HEADER, sdk?.appKey ?: throw SdkNotConfiguredException())
    .build()

val Response.summary: String
    get() = "${protocol} ${code} ${message} <${request.url}>"

val ResponseBody.contentBuffer: Buffer
    get() {
        val source = source()
        // Asking for Long.MAX_VALUE bytes reads the body to its end, and the source's own buffer
        // is returned, not a copy.
        source.request(Long.MAX_VALUE)
        return source.buffer
    }

val ResponseBody.contentCharset: Charset
    get() = this.contentType()?.charset(StandardCharsets.UTF_8) ?: StandardCharsets.UTF_8
