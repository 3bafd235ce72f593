/*
 * An OkHttp interceptor that writes one debug log entry before sending each request and one after
 * its response arrives, with detail chosen by an HttpLogLevel. Both entries start with the
 * request's identity hash, so a request and its response can be paired in the log. At NONE the
 * request passes straight through with nothing logged. A failed call is logged as a warning with
 * the exception summary and then rethrown unchanged.
 */
package com.jaltatia.axp.client.sdk.util

import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.promisesBody
import okio.Buffer
import okio.GzipSource
import org.slf4j.LoggerFactory

private const val LOG_API_REQUEST_ID: Boolean = false

class HttpLogger(
    logName: String,
    private var level: HttpLogLevel,
) : Interceptor {

    private val log = LoggerFactory.getLogger(logName)

    @Suppress("detekt:CyclomaticComplexMethod", "detekt:NestedBlockDepth")
    override fun intercept(chain: Interceptor.Chain): Response {
        // Local snapshot so every check in this call uses the same level.
        val level = level
        val request = chain.request()
        if (level == HttpLogLevel.NONE) {
            return chain.proceed(request)
        }

        val id = request.identityHashString
        // BODY logs headers and bodies, URL_AND_BODY bodies without headers, HEADERS headers only,
        // and BASIC neither.
        val logBody = level == HttpLogLevel.BODY || level == HttpLogLevel.URL_AND_BODY
        val logHeaders = level == HttpLogLevel.BODY || level == HttpLogLevel.HEADERS

        // Create the request log line
        val requestBuf = StringBuilder(2048).apply {
            append("$id --> ")
            append("${request.method} ${request.url}")
            val requestBody = request.body
            // When bodies are not logged only the size is shown; an unknown length prints as -1.
            if (!logBody && requestBody != null) {
                append(" (${requestBody.contentLength()}-byte body)")
            }
            if (logHeaders) {
                val headers = request.headers
                if (requestBody != null) {
                    // Log the body's content type unless a header already carries it.
                    val contentTypeValue = requestBody.contentType()
                    if (contentTypeValue != null) {
                        if (headers["Content-Type"] == null) {
                            append("\nContent-Type: $contentTypeValue")
                        }
                    }
                    // Log the body's content length when known and not already set as a header.
                    if (requestBody.contentLength() != -1L) {
                        if (headers["Content-Length"] == null) {
                            append("\nContent-Length: ${requestBody.contentLength()}")
                        }
                    }
                }
                // Log all request headers
                for (i in 0 until headers.size) {
                    append("\n${headers.name(i)}: ${headers.value(i)}")
                }
            }
            if (logBody && requestBody != null) {
                when {
                    // Duplex and one-shot bodies are not written into a log buffer, so the body is
                    // still left intact for the actual send.
                    requestBody.isDuplex() -> {
                        append("\n--> END ${request.method} (duplex request body omitted)")
                    }
                    requestBody.isOneShot() -> {
                        append("\n--> END ${request.method} (one-shot body omitted)")
                    }
                    else -> {
                        val bodyBuf = Buffer().apply { requestBody.writeTo(this) }
                        val charset = requestBody.contentCharset
                        // URL_AND_BODY puts the body on the request line after a space; with
                        // headers a blank line separates headers from body.
                        if (level == HttpLogLevel.URL_AND_BODY) {
                            append(' ')
                        } else if (logHeaders) {
                            append("\n\n")
                        } else {
                            append('\n')
                        }
                        append(bodyBuf.readString(charset))
                    }
                }
            }
        }
        log.debug(requestBuf.toString())

        val startNs = System.nanoTime()
        val response: Response
        try {
            response = chain.proceed(request)
        } catch (e: Exception) {
            log.warn("{} <-- HTTP FAILED: {}", id, e.exceptionSummary)
            throw e
        }

        val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs)
        val responseBody = response.body!!
        // Create the response log line
        val responseBuf = StringBuilder(2048).apply {
            val contentLength = responseBody.contentLength()
            append("$id <-- ")
            append(response.code)
            // With an empty status message the line holds only the id and code, with no URL,
            // timing or size.
            if (response.message.isNotEmpty()) {
                append(" ${response.message} ${response.request.url} (${tookMs}ms")
                if (!logBody) {
                    append(", ")
                    append(if (contentLength != -1L) "$contentLength-byte" else "unknown-length")
                    append(" body")
                }
                append(')')
            }
            val headers = response.headers
            // Log all response headers
            if (logHeaders) {
                for (i in 0 until headers.size) {
                    append("\n${headers.name(i)}: ${headers.value(i)}")
                }
            }
            if (logBody && response.promisesBody()) {
                if (logHeaders) {
                    append('\n')
                } else {
                    append(": ")
                }
                var bufferedBody = responseBody.contentBuffer
                var gzippedLength: Long? = null
                // For gzip the compressed size is recorded and a clone is decompressed into a new
                // buffer, so the logged text is readable and the original buffer is not consumed.
                if ("gzip".equals(headers["Content-Encoding"], ignoreCase = true)) {
                    gzippedLength = bufferedBody.size
                    GzipSource(bufferedBody.clone()).use { gzippedResponseBody ->
                        bufferedBody = Buffer().apply { writeAll(gzippedResponseBody) }
                    }
                }
                // A body known to be empty prints no text; an unknown length (-1) still reads a
                // clone of the buffer.
                if (contentLength != 0L) {
                    append(bufferedBody.clone().readString(responseBody.contentCharset))
                }
                // Other levels add a trailer with the decoded size and, for gzip, the compressed
                // size too, e.g. "(1200-byte, 300-gzipped-byte body)".
                if (level != HttpLogLevel.URL_AND_BODY) {
                    append("\n$id <-- END HTTP (${bufferedBody.size}-byte")
                    if (gzippedLength == null) {
                        append(" body)")
                    } else {
                        append(", ")
                        append("${gzippedLength}-gzipped-byte body)")
                    }
                }
            }
        }
        log.debug(responseBuf.toString())

        return response
    }
}
