package com.jaltatia.axp.client.sdk.messaging

import java.net.URI

/**
 * Represents an attachment interface for handling files sent in chat sessions.
 * This interface defines the common properties and behaviors of attachments
 * such as images or files shared between users.
 *
 */
public interface Attachment {
    /**
     * Returns the name of the attachment.
     *
     * @return The attachment name
     */
    public val name: String

    /**
     * Returns the size of the attachment in bytes.
     *
     * @return The file size in bytes
     */
    public val propertySize: Long

    /**
     * Returns the content type of the attachment.
     *
     * @return The MIME type of the attachment (e.g. "image/png", "application/pdf")
     */
    public val contentType: String

    /**
     * Returns the URL where the attachment can be accessed.
     *
     * @return The attachment URL
     */
    public val url: URI

    /**
     * Returns the unique identifier of the attachment.
     *
     * @return The attachment ID
     */
    public val attachmentId: String
    /**
     * The following members are nullable, so an attachment may lack a content ID, caption,
     * thumbnail or extra properties. Callers must handle null for each of these.
     */
    public val contentId: String?

    public val captionText: String?
    public val thumbnailUrl: URI?
    public val additionalProperties: Map<String, String>?
}
