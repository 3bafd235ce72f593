/*
 * Wraps a session so that its onIdleTimeout can be passed around as a suspend function value.
 */
package com.jaltatia.axp.client.sdk.messaging.internal

/**
 * Function reference to [MessagingUserSession.onIdleTimeout].
 */
internal class OnIdleTimeoutRef(
    private val session: MessagingUserSession,
) : suspend () -> Unit {
    override suspend fun invoke() {
        session.onIdleTimeout()
    }
}
