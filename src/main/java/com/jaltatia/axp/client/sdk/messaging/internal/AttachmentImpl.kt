/*
 * Immutable Attachment value; name, size, content type, url and attachment id are required, while
 * content id, caption, thumbnail and additional properties may be null.
 */
package com.jaltatia.axp.client.sdk.messaging.internal

import com.jaltatia.axp.client.sdk.messaging.Attachment
import java.net.URI

internal data class AttachmentImpl (
    override val name: String,
    override val propertySize: Long,
    override val contentType: String,
    override val url: URI,
    override val attachmentId: String,
    override val contentId: String?,
    override val captionText: String?,
    override val thumbnailUrl: URI?,
    override val additionalProperties: Map<String, String>?
) : Attachment
