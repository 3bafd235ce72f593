package com.jaltatia.axp.client.sdk.messaging

/**
 * Represents the details of a `location` rich media element
 */
public interface LocationDetails {
    /**
     * Address of the element
     */
    public val address: String?

    /**
     * Name of the element
     */
    public val name: String?
}
