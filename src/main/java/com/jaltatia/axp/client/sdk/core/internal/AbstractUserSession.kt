/*
 * Base user session that holds its id and leaves conversations for subclasses to supply.
 */
package com.jaltatia.axp.client.sdk.core.internal

import kotlinx.coroutines.CoroutineScope

/**
 * Abstract implementation of superinterface for UserSession.
 */
internal abstract class AbstractUserSession(sessionId: UserSessionId) : AbstractUserSessionForModules {
    override var sessionId: UserSessionId = sessionId
    /**
     * Both lateinit fields must be set before they are first read, or the read throws.
     */
    override lateinit var session: UserSessionForModules
    override lateinit var coroutineScope: CoroutineScope
}
