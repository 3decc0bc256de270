package com.zenlano.android.communications.messages.result;

import com.zenlano.android.communications.FalconMessageResultBase;

/**
 * Result of an attachment download.
 */
public class AttachmentDownloadResultBase extends FalconMessageResultBase
{
    /** Downloaded attachment content; null when the download failed. */
    public byte[] _attachmentBlob;
}
