/*
 * Requests one table's data for a session. When the reply is a valid download-data response, it
 * hands that reply to the parse thread instead of parsing it here. The payload is built from the
 * session id, the local schema, the table name and fixed trailing fields. The request type depends
 * on the client kind.
 */
package com.zenlano.android.communications.messages;

import com.zenlano.android.communications.Client;
import com.zenlano.android.communications.ExportImport;
import com.zenlano.android.communications.FilePacket;
import com.zenlano.android.communications.ParseThread;
import com.zenlano.core.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class DownloadTable extends BaseMessage
{
    private final int _sessionid;
    private final ParseThread _parseThread;
    private final String _tableName;


    public DownloadTable(ParseThread parseThread, String tablename, int sessionid)
    {
        _tableName = tablename;
        _sessionid = sessionid;
        _parseThread = parseThread;
    }


    public boolean download(int schemaVersion, int groupId, int agentId, String falconServer)
    {
        FilePacket request;
        boolean success = false;

        ByteArrayOutputStream dlArray = new ByteArrayOutputStream();
        try
        {

        dlArray.write(ExportImport.ConvertIntToBytes(_sessionid));                        // SessionId - 4 bytes
        dlArray.write(ExportImport.ConvertShortToBytes(schemaVersion));                   // LocalSchema - 2 bytes
        // The table name bytes use the platform default charset and carry no length prefix in this
        // payload.
        dlArray.write(_tableName.getBytes());
        dlArray.write((byte)2);                                                           // Row Change Counter - Not sure
        dlArray.write("1/1/1900".getBytes());
        dlArray.write((byte)2);                                                           // Key Value
        dlArray.write((byte)3);                                                           // File Buffer Free Space

        Messages m;
        if (Client.Client_2 == Client.ClientType.Pointcare)
        {
            m = Messages.DownloadDataRequest;
        }
        else
        {
            m = Messages.RslDownloadDataRequest;
        }

        request = FilePacket.Create(LEGACY_REQUEST_ID, groupId, agentId, m,  (byte) 0,
                    dlArray.toByteArray(), _tableName + ".pck");

        _response = request.send(falconServer);



        if(request.isValid() && _response != null)
        {

            if ((_response.isValid() && Messages.IsDownloadDataResponse(_response.getMessageType())))
            {
                // True means the reply was queued, not that its rows were parsed or stored; that
                // happens later on the parse thread.
                success = true;

                _parseThread.addToPacketQueue(_response);


            }
        }
        }
        catch (IOException e)
        {
            // An IOException is logged and leaves the result false.
            Logger.error("SyncRx", e);
        }

        return success;

    }

}
