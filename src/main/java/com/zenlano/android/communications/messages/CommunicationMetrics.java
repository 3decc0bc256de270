/*
 * Reports a session's byte counts and retry count to the server as five big-endian ints, using the
 * message type the caller chooses. Success means the reply is an acknowledgment.
 */
package com.zenlano.android.communications.messages;

import com.zenlano.android.communications.FilePacket;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CommunicationMetrics extends BaseMessage
{
    int _sessionid;

    public CommunicationMetrics(int sessionid)
    {
        _sessionid = sessionid;
    }

    /**
     * TypeValue is the integer written into the metrics payload to identify the session kind.
     */
    public enum SessionType
    {
        RenewType(0),       //renew session
        SyncType(1),        //sync session
        LogFileType(2),      //Log file session
        ClientDataType(3),
        RSL(4),
        Attachments(5);;


        private SessionType(int type)
        {
            TypeValue = type;

        }

        public final int TypeValue;
    };


    public boolean sendMetrics(SessionType sessionType, int BytesRead, int BytesWritten,
                               int numRetries, int groupId, int agentId, String falconServer,
                               Messages aMessage)
    {
        //
        //Create a ByteBuffer of 20 and then set the bytes.

        ByteBuffer bb = ByteBuffer.allocate(20);
        // Layout: session id, session type, bytes read, bytes written and retries, 4 bytes each,
        // for 20 in total.
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(_sessionid);
        bb.putInt(sessionType.TypeValue);
        bb.putInt(BytesRead);
        bb.putInt(BytesWritten);
        bb.putInt(numRetries);

        FilePacket request = FilePacket.Create(LEGACY_REQUEST_ID, groupId, agentId, aMessage,
                (byte) 0, bb.array(), "packet.pck");

        _response = request.send(falconServer);


        // Only the reply's message type is checked; its payload is not parsed.
        return Messages.IsAcknowledgmentResponse(_response.getMessageType());

    }
}
