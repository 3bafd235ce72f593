/*
 * Extends the public Conversation with an internal hook that drops a dialog by type.
 */
package com.jaltatia.axp.client.sdk.core.internal

import com.jaltatia.axp.client.sdk.core.Conversation

internal interface ConversationForModules : Conversation {
    fun clearDialog(type: DialogType)
}
