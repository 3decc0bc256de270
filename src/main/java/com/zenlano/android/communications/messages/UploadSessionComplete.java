/*
 * Tells the server an upload session is finished, sending the session id and the schema version,
 * and maps the server's reply type to a result. A delete reply means success. A resend reply or
 * any other type yields false, so callers cannot tell a resend request from other failures by the
 * return value alone.
 */
package com.zenlano.android.communications.messages;

import com.zenlano.android.communications.Client;
import com.zenlano.android.communications.ExportImport;
import com.zenlano.android.communications.FilePacket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class UploadSessionComplete extends BaseMessage
{
	public UploadSessionComplete(int sessionid)
	{
		_sessionid = sessionid;
	}

	public boolean Complete(int schemaVersion, int aGroupId, int aAgentId, String falconServer)
	{
		/*
		 * Upload Session Packet Format:
		 *  | Falcon Packet Header | Upload Session Complete Packet |
		 * Upload Session Complete Packet Format:
		 *  | Session Id (4 byte number) | Local Schema (2 byte number)  |
		 */
		boolean bSuccess = false;
		
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try
		{
			outputStream.write( ExportImport.ConvertIntToBytes(_sessionid) );
			outputStream.write( ExportImport.ConvertShortToBytes(schemaVersion));
		}
		catch (IOException e)
		{
			// For now wrap and re-throw...
			throw new RuntimeException(e);
		}

        Messages m;
        if (Client.Client_2 == Client.ClientType.Pointcare) {
            m = Messages.UploadSessionComplete;
        } else {
            m = Messages.RslUploadSessionComplete;
        }

        FilePacket request = FilePacket.Create(LEGACY_REQUEST_ID, aGroupId, aAgentId, m, (byte) 0, 
								   outputStream.toByteArray(), "packet.pck");
		
		// The reply is kept only in a local, so getResponse() on this object does not return it.
		FilePacket response = request.send(falconServer);
		do
		{
            Messages messageType = response.getMessageType();
            // Both the plain and the Rsl variant of each reply are accepted, whichever request
            // type was sent.
            switch(messageType) {
                case UploadSessionResendResponse:
                case RslUploadSessionResendResponse:
                    bSuccess = false;
                    break;
                case UploadSessionDeleteResponse:
                case RslUploadSessionDeleteResponse:
                    bSuccess = true;
                    break;
                default:
                    bSuccess = false;
            }
		} while( false );
		return bSuccess;
	}
	
	private int _sessionid;
}
