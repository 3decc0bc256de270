/*
 * Uploads log text to the server as UTF-8 bytes. It picks the message type by client kind and
 * reports success when the reply is an acknowledgment.
 */
package com.zenlano.android.communications.messages;

import com.zenlano.android.communications.Client;
import com.zenlano.android.communications.FilePacket;

import java.io.UnsupportedEncodingException;

public class UploadLogFile extends BaseMessage
{

    public UploadLogFile(String logFileContents )
    {
        try {
            // Encoding happens once, at construction; UTF-8 is always available in Java, so the
            // checked exception is only wrapped.
            _contents = logFileContents.getBytes(BaseMessage.UTF8_ENCODING);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }


    public boolean upload(int groupID, int AgentID, String falconServer ) {

		Messages m;
		if (Client.Client_2 == Client.ClientType.Pointcare)
		{
			m = Messages.UploadLogFile;
		} 
		else
		{
			m = Messages.RslUploadLogFile;
		}
		
        FilePacket request = FilePacket.Create(  LEGACY_REQUEST_ID, groupID, AgentID, m,
                                                (byte) 3, _contents,"packet.pck");
        
        _response = request.send(falconServer);
        // A null reply yields false rather than an exception.
        return ( _response != null && Messages.IsAcknowledgmentResponse( _response.getMessageType() ) );
	}
	
	private final byte[] _contents;

}
