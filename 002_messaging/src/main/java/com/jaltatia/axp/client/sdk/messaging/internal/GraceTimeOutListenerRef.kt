package com.jaltatia.axp.client.sdk.messaging.internal

/**
 * Function reference to [MessagingUserSession.addGraceTimeOutListener].
 */
internal class GraceTimeOutListenerRef(
    private val session: MessagingUserSession,
) : suspend () -> Unit {
    /**
     * Lets addGraceTimeOutListener be passed wherever a suspend () -> Unit is expected.
     */
    override suspend fun invoke() {
        session.addGraceTimeOutListener()
    }
}
