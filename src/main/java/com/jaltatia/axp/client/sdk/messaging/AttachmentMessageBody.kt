package com.jaltatia.axp.client.sdk.messaging

import java.io.File

/**
 * Represents an outbound message containing an attachment (image or file) among other things.
 *
 */
public interface AttachmentMessageBody : MessageBody {
    /** The File object to be uploaded as an attachment */
    public val file: File

    /**
     * The uploaded attachment
     */
    public val uploadedAttachment: UploadedAttachment
}
