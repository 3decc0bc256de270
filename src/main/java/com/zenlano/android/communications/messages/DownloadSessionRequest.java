/*
 * Opens a download session with the server by sending the session id and a fixed value of 1,
 * choosing the message type from the client kind. It returns true only for an acknowledgment reply
 * and logs a warning otherwise.
 */
package com.zenlano.android.communications.messages;

import com.zenlano.android.communications.Client;
import com.zenlano.android.communications.FilePacket;
import com.zenlano.core.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DownloadSessionRequest extends BaseMessage
{
    private final int _sessionid;

    public DownloadSessionRequest(int sessionid)
    {
        _sessionid= sessionid;
    }

    public boolean getSessionRequest(int groupId, int agentId, String falconServer)
    {
        FilePacket request = null;
        boolean success = false;

        //bytebuffer containing sessionID and schema value of 1.
        ByteBuffer bb = ByteBuffer.allocate(6);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(_sessionid);                                                        // SessionId
        // Relative put, landing at index 4 after the 4-byte session id, which fills the 6-byte
        // buffer.
        bb.putShort((short) 1);                                                       // Always pass a one on this.

        Messages m;
        if (Client.Client_2 == Client.ClientType.Pointcare)
        {
            m = Messages.DownloadSessionRequest;
        }
        else
        {
            m = Messages.RslDownloadSession;
        }

        request = FilePacket.Create(LEGACY_REQUEST_ID, groupId, agentId,m, (byte) 0,
                    bb.array(), "packet.pck");


        _response = request.send(falconServer);

        // The validity test is on the request packet; a null reply or an invalid request returns
        // false without logging.
        if(_response != null && request.isValid())
        {
                success = Messages.IsAcknowledgmentResponse(_response.getMessageType());

                if(!success)
                {
                    String format = "downloadSessionRequest %1$s: groupId=%2$d agid=%3$d fal=%4$s";
                    // Within this branch success is false, so the message always reads failed.
                    String msg = String.format(format, success ? "success" : "failed", groupId, agentId, falconServer);
                    Logger.warning("Falcon", msg);
                }
        }

        return success;
    }

}
