/*
 * Base for dialogs tied to a sub-session; its status can be read by anyone but set only by
 * subclasses, and its work runs in the sub-session's coroutine scope.
 */
package com.jaltatia.axp.client.sdk.core.internal

import com.jaltatia.axp.client.sdk.core.DialogStatus
import kotlinx.coroutines.CoroutineScope

/**
 * Abstract implementation of superinterface for Chat dialog.
 */
internal abstract class AbstractDialog<T: AbstractUserSessionForModules>(
    final override val subSession: T,
    override val dialogId: DialogId,
    initialStatus: DialogStatus
) : SessionDialogForModules<T> {
    override var status: DialogStatus = initialStatus
        protected set
    /**
     * This must be assigned before it is first read, or the read throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var conversation: ConversationForModules
    /**
     * The getter reads the sub-session's scope on each access, so the dialog has no scope of its
     * own.
     */
    protected val coroutineScope: CoroutineScope
        get() = subSession.coroutineScope
}
