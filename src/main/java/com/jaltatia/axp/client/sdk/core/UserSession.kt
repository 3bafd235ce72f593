package com.jaltatia.axp.client.sdk.core

/**
 * This object describes the current user session
 */
interface UserSession {
    /**
     * The name associated with this session, that can be displayed to represent the participant
     * that initiated this session on the backend
     */
    val displayName: String

    /**
     * The unique identifier of the session
     */
    val sessionId: String

    /**
     * The set of conversations linked with this session
     */
    val conversations: Set<Conversation>

    /**
     * The unique identifier of the user participant
     */
    val participantId: String

    /**
     * Generic parameters for configuring this integration
     */
    val sessionParameters: Map<String, String>?
}
