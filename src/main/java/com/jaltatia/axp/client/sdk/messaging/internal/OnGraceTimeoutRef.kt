package com.jaltatia.axp.client.sdk.messaging.internal

/**
 * Function reference to [MessagingUserSession.onGraceTimeout].
 */
internal class OnGraceTimeoutRef(
    private val session: MessagingUserSession,
) : suspend () -> Unit {
    /**
     * Lets onGraceTimeout be passed wherever a suspend () -> Unit is expected.
     */
    override suspend fun invoke() {
        session.onGraceTimeout()
    }
}
