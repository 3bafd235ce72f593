package com.jaltatia.axp.client.sdk.core.internal

import kotlinx.coroutines.CoroutineScope

/**
 * Interface that serves as a superinterface for UserSession.
 */
internal interface AbstractUserSessionForModules {
    val sessionId: UserSessionId
    val session: UserSessionForModules
    val conversations: Set<ConversationForModules>
    val coroutineScope: CoroutineScope
}
