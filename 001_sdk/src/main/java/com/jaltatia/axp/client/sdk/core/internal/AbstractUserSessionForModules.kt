package com.jaltatia.axp.client.sdk.core.internal

import com.jaltatia.axp.client.sdk.core.Conversation
import kotlinx.coroutines.CoroutineScope

/**
 * Interface that serves as a superinterface for UserSession.
 */
internal interface AbstractUserSessionForModules {
    val sessionId: UserSessionId
    val session: UserSessionForModules
    /**
     * Exposed mutable, so holders of this interface can add or remove conversations directly.
     */
    val conversations: MutableSet<Conversation>
    val coroutineScope: CoroutineScope
}
