package com.jaltatia.axp.client.sdk.messaging.internal

import com.jaltatia.axp.client.sdk.core.Dialog
import java.time.OffsetDateTime

/**
 * The message dialog allows handling customer interactions for engagement in the messaging mode
 */
interface MessagingDialog : Dialog {
    /**
     * @property createdAt Time when dialog was created
     */
    val createdAt: OffsetDateTime

    /**
     * @property lastUpdatedAt Time of the last update of the dialog e.g. participant updated
     */
    val lastUpdatedAt: OffsetDateTime

    /**
     * @property engagementId The engagement id
     */
    val engagementId: String?

    /**
     * @property shouldJoin should join the engagement
     */
    val shouldJoin: Boolean
}
