/*
 * Names seven message element kinds, from plain text to carousels.
 */
package com.jaltatia.axp.client.sdk.messaging

public enum class ElementType {
    TEXT, IMAGE, FILE, POSTBACK, REPLY, LOCATION, CAROUSEL
}
