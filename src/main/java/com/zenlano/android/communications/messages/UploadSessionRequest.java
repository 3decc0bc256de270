/*
 * Starts an upload session by sending the session id, a schema field and the list of table names
 * to upload, and returns true when the server acknowledges. The message type depends on the client
 * kind.
 */
package com.zenlano.android.communications.messages;

import com.zenlano.android.communications.Client;
import com.zenlano.android.communications.CreateFalconTable;
import com.zenlano.android.communications.ExportImport;
import com.zenlano.android.communications.FilePacket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

public class UploadSessionRequest extends BaseMessage
{
	public UploadSessionRequest(int sessionid, List<String> tableNames)
	{
		_sessionid = sessionid;
		_tablenameList = tableNames;
	}
	
	public boolean UploadRequest( int localSchema, int aGroupId, int aAgentId, String falconServer)
	{
		boolean bSuccess = false;
			
		/*
		 * Upload Session Packet Format:
		 *  | Falcon Packet Header | Upload Session Packet |
		 * Upload Session Packet Format:
		 *  | Session Id (4 byte number) | Local Schema (2 byte number) | Table Name List |
		 */
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try
		{
			
			outputStream.write( ExportImport.ConvertIntToBytes(_sessionid) );
			//Converting the other two bytes.
			outputStream.write( ExportImport.ConvertShortToBytes((short)1)); // Local Schema number.
			// The table-name list bytes come from CreateFalconTable and are appended after the
			// 6-byte header.
			outputStream.write( CreateFalconTable.CreateTableNameList( _tablenameList ) );
	
		    Messages m;
		    if (Client.Client_2 == Client.ClientType.Pointcare)
		    {
		        m = Messages.UploadSessionRequest;
		    }
		    else
		    {
		        m = Messages.RslUploadSessionRequest;
		    }

            FilePacket request = FilePacket.Create(LEGACY_REQUEST_ID, aGroupId, aAgentId, m,
                    (byte) 1, outputStream.toByteArray(), "packet.pck");

            _response = request.send(falconServer);

            // Only the reply's message type decides the result.
            bSuccess = Messages.IsAcknowledgmentResponse(_response.getMessageType());

		} 
		catch (IOException e)
		{
		}
		
		// An IOException raised while building the payload arrives here with bSuccess still false.
		return bSuccess;
	}
	
	private int _sessionid;
	private List<String> _tablenameList;
}
