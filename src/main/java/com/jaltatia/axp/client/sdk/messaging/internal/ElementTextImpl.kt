/*
 * Holds an element's text together with its format.
 */
package com.jaltatia.axp.client.sdk.messaging.internal

import com.jaltatia.axp.client.sdk.messaging.ElementText
import com.jaltatia.axp.client.sdk.messaging.TextType

/**
 * textFormat defaults to PLAINTEXT when omitted, but may be null.
 */
data class ElementTextImpl(
    override val text: String,
    override val textFormat: TextType? = TextType.PLAINTEXT
) : ElementText
