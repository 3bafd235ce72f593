/*
 * Shared strings for the SDK: client type, integration type, chat API base path, cache name and
 * session-id key.
 */
package com.jaltatia.axp.client.sdk.core.internal

internal const val CLIENT_TYPE = "android"

internal const val MESSAGING_INTEGRATION_TYPE = "messaging-integrations"

internal const val DIGITAL_CHAT_BASE_PATH = "/sdk/digital/chat/v1/"

internal const val AXP_CACHE_NAME = "axp_sdk_cache"

internal const val AXP_SESSION_ID = "axp_session_id"
