package com.jaltatia.axp.client.sdk.messaging

import com.jaltatia.axp.client.sdk.messaging.internal.ElementTextImpl
import com.jaltatia.axp.client.sdk.messaging.internal.LocationCoordinatesImpl
import com.jaltatia.axp.client.sdk.messaging.internal.LocationDetailsImpl
import com.jaltatia.axp.client.sdk.messaging.internal.RichMediaPayloadImpl

/**
 * A message which will be shown as location in the conversation
 *
 * @param lat Location coordinate (latitude), the maximum allowed value is 90, the minimum allowed value is -90
 * @param long Location coordinate (longitude), the maximum allowed value is 180, the minimum allowed value is -180
 * @param address Location address which we want to set
 * @param name Location name which we want to set
 * @throws IllegalArgumentException when provided coordinate is more than 90 or 180 (depending on coordinate)
 *  or less than -90 or -180 (depending on coordinate), or when address or name is blank or too long
 * @constructor Creates a new LocationMessage
 */
public data class LocationMessage(
    public val lat: Double,
    public val long: Double,
    public val address: String? = null,
    public val name: String? = null,
) : MessageBody {

    init {
        // Bounds are inclusive, so 90 or -180 pass; NaN fails because every comparison with it is
        // false.
        require(lat in -90.0..90.0) { "Latitude should be a number between [-90, 90]" }
        require(long in -180.0..180.0) { "Longitude should be a number between [-180, 180]" }
        // Null means omitted; a blank value is rejected. 512 counts UTF-16 chars, not bytes.
        require(address == null || (address.isNotBlank() && address.length <= 512)) {
            "Location address shouldn't be empty or more than 512 characters"
        }
        require(name == null || (name.isNotBlank() && name.length <= 50)) {
            "Location name shouldn't be empty or more than 50 characters"
        }
    }

    /**
     * Text is empty because the location travels in the payload.
     */
    override val elementText: ElementText = ElementTextImpl("", TextType.PLAINTEXT)

    override val elementType: ElementType = ElementType.LOCATION

    /**
     * Details exist only when address or name is set; a bare coordinate message carries null
     * details, not an empty object.
     */
    override val richMediaPayload: RichMediaPayload =
        RichMediaPayloadImpl(
            null, // type
            null, // url
            LocationCoordinatesImpl(lat, long),
            if (address == null && name == null) null
            else LocationDetailsImpl(address, name)
        )
}
