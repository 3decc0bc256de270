/*
 * Downloads one attachment: the id's bytes go out as a request payload, and the reply's payload is
 * returned only for a valid download-attachment reply.
 */
package com.zenlano.android.communications.messages;

import com.zenlano.android.communications.FilePacket;

public class AttachmentDownload extends BaseMessage
{

    public byte[] downloadAttachment(String attachmentId, int groupID, int AgentID, String falconServer)
    {
        FilePacket request = FilePacket.Create(LEGACY_REQUEST_ID, groupID, AgentID, Messages.DownloadAttachment, (byte) 0,
                attachmentId.getBytes(), "packet.pck");

        _response = request.send(falconServer);

        // Stays null when the reply is missing, invalid or of another type, so callers must check
        // for null.
        byte[] result = null;
        if(_response != null && _response.isValid())
        {
            if(_response.getMessageType() == Messages.DownloadAttachmentResponse)
            {
                _response.parse();
                result = _response.getPayload();
            }
        }
        return result;

    }
}
