/*
 * Holds the identifier, name, type and size of an uploaded attachment.
 */
package com.jaltatia.axp.client.sdk.messaging

data class UploadedAttachment(val attachmentId: String, val name: String, val type: String, val size: Long)
