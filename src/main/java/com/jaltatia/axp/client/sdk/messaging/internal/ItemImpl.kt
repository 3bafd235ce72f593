/*
 * Immutable data class implementing Item, holding a title and actions plus an optional media URL
 * and description.
 */
package com.jaltatia.axp.client.sdk.messaging.internal

import com.jaltatia.axp.client.sdk.messaging.Action
import com.jaltatia.axp.client.sdk.messaging.Item
import java.net.URI

data class ItemImpl(
    override val title: String,
    override val actions: List<Action>,
    override val mediaUrl: URI?,
    override val description: String?,
) : Item
