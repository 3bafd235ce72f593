package com.jaltatia.axp.client.sdk.core.internal

import com.jaltatia.axp.client.sdk.core.model.SessionResponse

/**
 * sessionId and participantId must be non-null, or !! throws NullPointerException. Only the first
 * engagement is read. A missing displayName becomes "", and channels always starts empty.
 */
internal fun SessionResponse.asUserSession(axpClientSdk: AxpClientSdkForModules): UserSessionForModules =
    UserSessionImpl(
        sessionId = this.sessionId!!,
        workerId = this.participantId!!,
        sessionParameters = this.sessionParameters,
        channels = emptySet(),
        axpClientSdk = axpClientSdk,
        parentCoroutineScope = axpClientSdk.coroutineScope,
        ownerDisplayName = this.displayName ?: "",
        engagementId = this.engagements?.firstOrNull()?.engagementId,
        associatedDialogs = this.engagements?.firstOrNull()?.let { engagementResponse ->
            engagementResponse.dialogs?.map {
                // conversationId must be non-null whenever the first engagement has dialogs. Equal
                // entries collapse in the resulting set.
                DialogDataForModules(
                    dialogId = it.dialogId,
                    status = it.dialogStatus.asDialogStatus,
                    conversationId = engagementResponse.conversationId!!,
                    createdAt = it.createdAt,
                    engagementId = engagementResponse.engagementId,
                    engagementParameters = engagementResponse.engagementParameters,
                    participants = it.participants.map { participant -> participant.asCoreParticipant() }.toSet(),
                    lastUpdatedAt = it.lastUpdatedAt,
                )
            }
        }?.toSet() ?: emptySet(),
    )
