package com.jaltatia.axp.client.sdk.messaging

/**
 * Represents the element coordinates of a `location` rich media element
 */
public interface LocationCoordinates {
    /**
     * Value of latitude
     */
    public val lat: Double

    /**
     * Value of longitude
     */
    public val long: Double
}
