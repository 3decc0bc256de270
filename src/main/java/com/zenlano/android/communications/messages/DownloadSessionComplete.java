package com.zenlano.android.communications.messages;

import com.zenlano.android.communications.Client;
import com.zenlano.android.communications.FilePacket;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DownloadSessionComplete extends BaseMessage
{
    int _sessionid;

    public DownloadSessionComplete(int sessionid)
    {
        _sessionid = sessionid;
    }

    /**
     * schemaVersion is not written; the payload is always the session id followed by a 1.
     */
    public boolean sessionComplete(int schemaVersion, int groupId, int agentId, String falconServer)
    {
        //
        //Create a ByteBuffer of 6 and then set the bytes.
        ByteBuffer bb = ByteBuffer.allocate(6);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(_sessionid);                               // SessionId
        bb.putShort((short) 1);                              // On this we always want to pass in a 1 (one) so just hard code it here.

        Messages m;
        if (Client.Client_2 == Client.ClientType.Pointcare)
        {
            m = Messages.DownloadSessionComplete;
        }
        else
        {
            m = Messages.RslDownloadSessionComplete;
        }

        FilePacket request = FilePacket.Create(LEGACY_REQUEST_ID, groupId, agentId, m, (byte) 0,
                bb.array(), "packet.pck");

        _response = request.send(falconServer);


        return Messages.IsAcknowledgmentResponse(_response.getMessageType());


    }
}
