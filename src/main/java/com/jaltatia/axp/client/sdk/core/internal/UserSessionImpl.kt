/*
 * Holds a module-visible user session as mutable fields and hands resync and user-id lookups to
 * the owning SDK.
 */
package com.jaltatia.axp.client.sdk.core.internal

import com.jaltatia.axp.client.sdk.core.AxpResult
import kotlinx.coroutines.CoroutineScope

internal class UserSessionImpl(
    val sdk: AxpClientSdkForModules,
    override var coroutineScope: CoroutineScope,
    override var engagementId: String?,
    override var dialogs: Set<DialogDataForModules>,
    override val displayName: String,
    override var sessionId: String,
    override var conversations: Set<ConversationForModules>,
    override val participantId: String,
    override val sessionParameters: Map<String, String>?
) : UserSessionForModules {

    /**
     * Casts sdk to AxpClientSdkImpl, so any other AxpClientSdkForModules implementation throws
     * ClassCastException here.
     */
    override suspend fun reSync(): AxpResult<UserSessionForModules> = (sdk as AxpClientSdkImpl).reSyncSession()

    /**
     * checkNotNull throws IllegalStateException when the SDK returns no user id.
     */
    override suspend fun getUserId(): String = checkNotNull(sdk.getUserId())
}
