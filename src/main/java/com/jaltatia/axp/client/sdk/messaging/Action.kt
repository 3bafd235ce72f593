package com.jaltatia.axp.client.sdk.messaging

import java.net.URI

/**
 * Represents an action associated with a rich media component, such as a button or link.
 * Actions define interactive elements that users can trigger to navigate or perform operations.
 *
 */
public interface Action {

    /**
     * The type of the action, such as URL.
     */
    public val type: String

    /**
     * The display text associated with the action.
     */
    public val text: String?

    /**
     * The payload of the action.
     */
    public val payload: String?

    /**
     * The URI associated with the action.
     */
    public val uri: URI?

    /**
     * The icon URL associated with the action.
     */
    public val iconUrl: URI?
}
