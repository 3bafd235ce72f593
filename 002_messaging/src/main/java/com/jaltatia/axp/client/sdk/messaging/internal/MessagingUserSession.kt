package com.jaltatia.axp.client.sdk.messaging.internal

import com.jaltatia.axp.client.sdk.core.DialogStatus
import com.jaltatia.axp.client.sdk.core.internal.ConversationForModules
import com.jaltatia.axp.client.sdk.core.internal.DialogDataForModules
import com.jaltatia.axp.client.sdk.messaging.model.BodyElement
import com.jaltatia.axp.client.sdk.messaging.model.ElementText
import com.jaltatia.axp.client.sdk.messaging.model.Engagement
import com.jaltatia.axp.client.sdk.messaging.model.TextFormat

/**
 * Creates the [BodyElement] for a simple text message
 */
internal fun createPlainTextBodyElement(message: String) = BodyElement(
    type = "TEXT".lowercase(),
    payload = ElementText(message, TextFormat.PLAINTEXT),
)

/**
 * Converts an [Engagement] to a pending [MessageDialog]
 */
internal fun Engagement.asDialog(
    subSession: MessagingUserSession,
    conversation: ConversationForModules
): MessageDialog {
    // Precondition: dialogs is non-null and non-empty; otherwise `!!` throws NullPointerException
    // and first() throws NoSuchElementException. Only the first dialog is used, and the status is
    // always PENDING whatever that dialog reports.
    return MessagingDialogImpl(
        subSession, dialogs!!.first().dialogId,
        DialogStatus.PENDING, conversation,
        dialogs!!.first().createdAt, dialogs!!.first().lastUpdatedAt, engagementId
    )
}

/**
 * Converts a [DialogDataForModules] to a MessagingDialog
 */
internal fun DialogDataForModules.asMessagingDialog(
    abstractUserSession: MessagingUserSession,
    conversation: ConversationForModules
) = MessagingDialogImpl(
    abstractUserSession,
    dialogId,
    dialogStatus,
    conversation,
    createdAt,
    lastUpdatedAt,
    engagementId
)
