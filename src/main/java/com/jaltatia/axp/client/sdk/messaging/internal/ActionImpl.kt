/*
 * Immutable Action value; only type is required, and data-class equality compares all five fields.
 */
package com.jaltatia.axp.client.sdk.messaging.internal

import com.jaltatia.axp.client.sdk.messaging.Action
import java.net.URI

internal data class ActionImpl (
    override val type: String,
    override val text: String? = null,
    override val payload: String? = null,
    override val uri: URI? = null,
    override val iconUrl: URI? = null
) : Action
