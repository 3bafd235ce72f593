package com.jaltatia.axp.client.sdk.core.internal

import com.jaltatia.axp.client.sdk.core.Dialog

/**
 * An extension of [Dialog] for session dialogs which expose the session-specific extensions used by
 * modules.
 */
internal interface SessionDialogForModules<T : AbstractUserSessionForModules> : Dialog {

  /**
   * The session of this dialog.
   */
  val subSession: T

  /**
   * The conversation to which this dialog belongs.
   */
  override var conversation: ConversationForModules
}
