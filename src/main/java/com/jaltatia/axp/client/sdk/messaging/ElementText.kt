package com.jaltatia.axp.client.sdk.messaging

/**
 * textFormat may be null, so callers cannot assume any format for text.
 */
public interface ElementText {

    /**
     * Textual representation in a [TextType] format.
     */
    public val text: String

    /**
     * Format of [text] as a [TextType].
     */
    public val textFormat: TextType?
}
