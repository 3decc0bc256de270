/*
 * Sends the session id and the local schema version to the server and reads the server's schema
 * version back into SchemaVersion. The request type depends on the client kind. On an invalid,
 * error or unexpected reply it returns false, and SchemaVersion keeps its earlier value.
 */
package com.zenlano.android.communications.messages;

import com.zenlano.android.communications.Client;
import com.zenlano.android.communications.FilePacket;
import com.zenlano.core.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Message for the CheckVersionRequest.  This request asks the server for the database schema version.
 *
 */
public class CheckVersionRequest extends BaseMessage
{
    private final int _sessionid;

    public CheckVersionRequest(int sessionid)
    {
        _sessionid = sessionid;
    }

    public boolean checkVersion(int schemaVersion, int groupId, int agentId, String falconServer)
    {
        boolean success = false;

        ByteBuffer bb = ByteBuffer.allocate(6);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(_sessionid);                                               // SessionId
        // Absolute put at index 4, right after the 4-byte session id; the int is truncated to 16
        // bits, so 70000 is sent as 4464.
        bb.putShort(4, (short) schemaVersion);                               // Previous Local Schema Version Number

        Messages m;
        if (Client.Client_2 == Client.ClientType.Pointcare)
        {
            m = Messages.CheckVersionRequest;
        }
        else
        {
            m = Messages.RslCheckVersionRequest;
        }

        FilePacket request = FilePacket.Create(LEGACY_REQUEST_ID, groupId, agentId, m, (byte) 0,
                bb.array(), "packet.pck");

        _response = request.send(falconServer);

        // The single-pass loop lets each failed check break straight to the return with success
        // still false.
        do
        {
            if(!_response.isValid()) break;

             _response.parse();

            if (!Messages.IsCheckVersionResponse(_response.getMessageType()))
            {
                if(_response.getMessageType() == Messages.Error)
                {
                    // Keeps the server's error text on the response so it can be read later
                    // through getResponse().
                    _response.setErrorMsg(_response.getErrorMessageFromServer());
                    String msg = String.format(this.getClass().getSimpleName()+": failed.  Error error returned from server: fs=" +
                            falconServer );
                    Logger.warning("Falcon", msg);
                }
                break;
            }

            bb = ByteBuffer.wrap(_response.getPayload());

            // first integer is the session value, skip it ...
            bb.getInt();

            // Read as a signed short, so a reply value above 32767 becomes negative.
            SchemaVersion = (int)bb.getShort();


            success = true;

        } while(false);

        return success;

    }

    public int SchemaVersion;
}
