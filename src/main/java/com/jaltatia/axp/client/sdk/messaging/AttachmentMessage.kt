package com.jaltatia.axp.client.sdk.messaging

import com.jaltatia.axp.client.sdk.messaging.internal.ElementTextImpl
import com.jaltatia.axp.client.sdk.messaging.internal.getMimeType
import com.jaltatia.axp.client.sdk.messaging.internal.supportedFileExtensions
import java.io.File

/**
 * Represents an outbound message containing an attachment (image or file) with an optional caption.
 * The file is validated on creation: it must exist, not exceed 50MB, have a supported extension,
 * a non-empty name of at most 100 characters, and the caption must not exceed 4096 characters.
 *
 */
public data class AttachmentMessage(
    override val file: File,
    val captionText: String? = null
) : AttachmentMessageBody {

    public override val uploadedAttachment: UploadedAttachment
    public override val elementText: ElementText
    public override val elementType: ElementType
    public override var richMediaPayload: RichMediaPayload? = null
        private set
    private val mimeType: String

    init {
        if (!file.exists()) {
            throw IllegalArgumentException("File doesn't exist")
        }

        // 52428800 bytes is 50 × 1024 × 1024. A file of exactly that size passes, and one byte
        // more is rejected.
        if (file.length() > 52428800L) {
            throw IllegalArgumentException("File size should not be more than 50MB")
        }

        // File.extension is the text after the last dot, matched exactly as written. A name with
        // no dot yields an empty extension.
        if (!supportedFileExtensions.contains(file.extension)) {
            throw IllegalArgumentException("File extension is not supported. Supported extensions are: $supportedFileExtensions")
        }

        // The length is checked on the untrimmed name, while a whitespace-only name counts as
        // empty.
        if (file.name.trim().isEmpty() || file.name.length > 100) {
            throw IllegalArgumentException("Attachment file name should not be empty or exceed 100 characters")
        }

        if (captionText != null && captionText.length > 4096) {
            throw IllegalArgumentException("Caption text should not exceed 4096 characters")
        }

        mimeType = getMimeType(file)

        uploadedAttachment = UploadedAttachment(
            attachmentId = "",
            name = file.name,
            type = mimeType,
            size = file.length()
        )
        // A null caption becomes empty plain text, so elementText is never null.
        elementText = ElementTextImpl(captionText ?: "", TextType.PLAINTEXT)

        // For example, "image/png" gives IMAGE and "application/pdf" gives FILE.
        elementType = if (mimeType.startsWith("image/")) ElementType.IMAGE else ElementType.FILE
    }
}
