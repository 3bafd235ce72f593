/*
 * Base for messaging dialogs: it hands session, dialog id and status to AbstractDialog and adds
 * the MessageDialog type.
 */
package com.jaltatia.axp.client.sdk.messaging.internal

import com.jaltatia.axp.client.sdk.core.DialogStatus
import com.jaltatia.axp.client.sdk.core.internal.AbstractDialog

internal abstract class AbstractChatDialog(
    subSession: MessagingUserSession,
    dialogId: String,
    status: DialogStatus
) : AbstractDialog<MessagingUserSession>(subSession, dialogId, status), MessageDialog
