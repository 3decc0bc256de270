package com.zenlano.android.communications;

/**
 * An attachment identified by its id, and its content once downloaded.
 */
public interface IAttachmentHolder
{
    void setAttachmentBlob(byte[] blob);
    void setAttachmentId(String attachmentId);
    /**
     * Callers must allow for no content until the download has completed.
     */
    byte[] getAttachmentBlob();
    String getAttachmentId();
}
