/*
 * Builds short text descriptions of throwables for logging.
 */
package com.jaltatia.axp.client.sdk.util

val Throwable.exceptionSummary: String
    get() {
        val msg = this.message
        val cause = this.cause
        // A message wins; otherwise the cause is summarised recursively, e.g. a message-less
        // wrapper around IOException("x") gives "RuntimeException: IOException: x"; with neither,
        // the full class name is used.
        return when {
            msg != null -> "${this::class.java.simpleName}: $msg"
            cause != null -> "${this::class.java.simpleName}: ${cause.exceptionSummary}"
            else -> this::class.java.name
        }
    }

val Throwable.safeMessage: String
    get() = message ?: this::class.java.name
