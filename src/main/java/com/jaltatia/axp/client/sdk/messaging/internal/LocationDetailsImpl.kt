/*
 * Immutable data class implementing LocationDetails, where both address and name may be null.
 */
package com.jaltatia.axp.client.sdk.messaging.internal

import com.jaltatia.axp.client.sdk.messaging.LocationDetails

data class LocationDetailsImpl(
    override val address: String?,
    override val name: String?,
) : LocationDetails
