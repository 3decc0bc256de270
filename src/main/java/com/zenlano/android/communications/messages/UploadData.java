package com.zenlano.android.communications.messages;

import com.zenlano.android.communications.Client;
import com.zenlano.android.communications.CommunicationColumn;
import com.zenlano.android.communications.CreateFalconTable;
import com.zenlano.android.communications.FalconRow;
import com.zenlano.android.communications.FilePacket;
import com.zenlano.core.TypeUtilities;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Uploads the rows of one table in a single packet.
 */
public class UploadData extends BaseMessage
{
	
	public UploadData( int sessionid, String tableName, List<CommunicationColumn> columnMap, List<FalconRow> rows )
	{
		_sessionid = sessionid;
		_tableName = tableName;
		_columnMap = columnMap;
		_rows = rows;
	}
	
	public boolean Send( int schemaVer, int groupId, int agentId, String falconServer)
	{
		boolean bSuccess = false;

		// Create table info..
		CreateFalconTable creator = new CreateFalconTable();
		// The 6 reserved leading bytes are overwritten below with the session id and schema
		// version.
		byte[] totalData = creator.createBytes( _tableName, _columnMap, _rows, 6 );
		ByteBuffer bb = ByteBuffer.wrap( totalData );
		bb.putInt( 0, _sessionid );

		// Local Schema Number as an unsigned short using the ByteBuffer.putShort( 4, short ); i.e: -32768Thru32767 Signed or 0Thru65535 Unsigned
		bb.putShort( 4, TypeUtilities.toUnsignedShort( schemaVer ) );

        Messages m = Client.Client_2 == Client.ClientType.Pointcare ? Messages.UploadData : Messages.RslUploadData;
		FilePacket request = FilePacket.Create(  LEGACY_REQUEST_ID, groupId, agentId, m,
				(byte) 3, bb.array(),"packet.pck");
		
		// Throws if send returned null.
		_response = request.send(falconServer);
		
		do
		{
			// File was send and the server indicated the file was uploaded with no issues.
			bSuccess = Messages.IsUploadDataResponse( _response.getMessageType() );
		} while( false );
		return bSuccess;
	}
	
	private int _sessionid;
	private String _tableName;
	List<CommunicationColumn> _columnMap;
	List<FalconRow> _rows;
}
