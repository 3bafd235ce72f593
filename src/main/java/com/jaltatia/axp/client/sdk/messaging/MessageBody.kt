package com.jaltatia.axp.client.sdk.messaging

/**
 * An interface for the body of the message the user wants to send
 */
public sealed interface MessageBody {
    /**
     * Representation of an element message
     * @see ElementText
     */
    public val elementText: ElementText

    /**
     * Type of the message element
     */
    public val elementType: ElementType

    /**
     * Information regarding rich media message
     * @see RichMediaPayload
     */
    public val richMediaPayload: RichMediaPayload?
}
