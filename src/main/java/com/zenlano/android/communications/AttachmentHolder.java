/*
 * Holds an attachment's id and its raw bytes as a mutable pair. The id is set at construction, and
 * the byte array is stored and returned as the same reference.
 */
package com.zenlano.android.communications;

public class AttachmentHolder implements IAttachmentHolder {
	private byte[] _attachmentBlob;
	private String _attachmentId;
	public AttachmentHolder(String attachmentId){
		setAttachmentId(attachmentId);
	}
	@Override
	public void setAttachmentBlob(byte[] blob) {
		_attachmentBlob = blob; 
	}

	@Override
	public void setAttachmentId(String attachmentId) {
		_attachmentId = attachmentId;
	}

	@Override
	public byte[] getAttachmentBlob() {
		return _attachmentBlob;
	}

	@Override
	public String getAttachmentId() {
		return _attachmentId;
	}

}
