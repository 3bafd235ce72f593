/*
 * Data implementation of RichMediaPayload in which every field is optional and defaults to null,
 * so a caller sets only the parts a given rich media type uses, and the data class supplies value
 * equality and copy.
 */
package com.jaltatia.axp.client.sdk.messaging.internal

import com.jaltatia.axp.client.sdk.messaging.Action
import com.jaltatia.axp.client.sdk.messaging.Item
import com.jaltatia.axp.client.sdk.messaging.LocationCoordinates
import com.jaltatia.axp.client.sdk.messaging.LocationDetails
import com.jaltatia.axp.client.sdk.messaging.RichMediaPayload

 data class RichMediaPayloadImpl(

    override val mediaUrl: String? = null,
    override val selectedAction: Action? = null,
    override val coordinates: LocationCoordinates? = null,
    override val location: LocationDetails? = null,
    override val attachmentIds: List<String>? = null,
    override val actions: List<Action>? = null,
    override val items: List<Item>? = null
) : RichMediaPayload
