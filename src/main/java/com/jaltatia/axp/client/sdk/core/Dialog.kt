package com.jaltatia.axp.client.sdk.core

/**
 * Interface intended to represent arbitrary dialog.
 * TODO add Dialog language in BCP 47 format.
 * TODO add "type" name.
 * TODO add dialogName/userName?
 */

interface Dialog {
    val dialogId: String
    /**
     * Each dialog refers to exactly one conversation, and this reference is never null.
     */
    val conversation: Conversation
    val status: DialogStatus
    /** Endpoint to terminate current dialog. */
    fun endDialog()
}
