package com.jaltatia.axp.client.sdk.messaging

import java.net.URI

/**
 * Item for a template message carousel
 */
public interface Item {
    /**
     * Title of the item
     */
    public val title: String

    /**
     * A description for the item
     */
    public val description: String?

    /**
     * List of actions defined for an Item.
     */
    public val actions: List<Action>

    /**
     * URL of an image or video for an item.
     */
    public val mediaUrl: URI?
}
