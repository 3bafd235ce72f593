package com.jaltatia.axp.client.sdk.util

/**
 * Defines what HTTP data is logged.
 */
enum class HttpLogLevel {
    /**
     * NONE passes the request through with nothing logged. Later levels add detail, but
     * URL_AND_BODY drops headers.
     */
    NONE,
    BASIC,  // Logs the request and response lines
    HEADERS,  // Logs the request and response lines, and their respective headers
    BODY,  // Logs the request and response lines, their respective headers, and bodies (if present)
    URL_AND_BODY; // Logs the request and response lines and bodies, without headers
}
