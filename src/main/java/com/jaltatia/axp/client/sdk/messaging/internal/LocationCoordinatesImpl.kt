/*
 * Immutable data class implementing LocationCoordinates, holding the lat and long values as
 * Doubles.
 */
package com.jaltatia.axp.client.sdk.messaging.internal

import com.jaltatia.axp.client.sdk.messaging.LocationCoordinates

data class LocationCoordinatesImpl(
    override val lat: Double,
    override val long: Double,
) : LocationCoordinates
