/*
 * Extends the public UserSession with members that only SDK modules see: a mutable coroutine
 * scope, engagement id and dialogs, module-typed conversations, a suspending user-id lookup, and
 * resynchronisation.
 */
package com.jaltatia.axp.client.sdk.core.internal

import com.jaltatia.axp.client.sdk.core.AxpResult
import com.jaltatia.axp.client.sdk.core.UserSession
import kotlinx.coroutines.CoroutineScope

/**
 * A user session that is only available to modules
 */
internal sealed interface UserSessionForModules : UserSession {
    suspend fun getUserId(): String
    override val conversations: Set<ConversationForModules>

    var coroutineScope: CoroutineScope
    var engagementId: String?
    var dialogs: Set<DialogDataForModules>
    suspend fun reSync(): AxpResult<UserSessionForModules>
}
