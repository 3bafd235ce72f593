/*
 * Wraps a session so that terminateEngagement can be passed as a plain, non-suspending function of
 * two Strings.
 */
package com.jaltatia.axp.client.sdk.messaging.internal

/**
 * Function reference to [MessagingUserSession.terminateEngagement].
 */
internal class TerminateEngagementRef(
    private val session: MessagingUserSession,
) : (String, String) -> Unit {
    /**
     * The engagement id comes first, then the conversation id, matching the session call.
     */
    override fun invoke(
        engagementId: String,
        conversationId: String,
    ) = session.terminateEngagement(
        engagementId,
        conversationId,
    )
}
