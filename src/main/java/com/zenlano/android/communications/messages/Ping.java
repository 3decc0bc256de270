package com.zenlano.android.communications.messages;

import com.zenlano.android.communications.Client;
import com.zenlano.android.communications.FilePacket;
import com.zenlano.core.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

// This class does the ping message, used to test for connectivity to the server.

public class Ping extends BaseMessage
{


    //
    // Purpose: This is called when we want to know if we can connect to the falcon server.
    //

    public boolean pingFalconServer(String falconServer)
	{

			// The payload is one zero short: 2 zero bytes.
			byte[] buffer =  new byte[2];
			ByteBuffer bb = ByteBuffer.wrap(buffer);
			bb.order(ByteOrder.BIG_ENDIAN);
			bb.putShort((short)0);
			
			Messages m;
			if (Client.Client_2 == Client.ClientType.Pointcare)
			{
				m = Messages.PingRequest;
			}
			else
			{
				m = Messages.RslPingRequest;
			}
			
			// Group and agent ids are sent as 0 because a ping does not identify an agent.
			FilePacket ping = FilePacket.Create(LEGACY_REQUEST_ID, 0, 0, m, (byte) 0, 
		   	    			   bb.array(),"packet.pck");
			
			_response = ping.send(falconServer);
			
			// Throws if send returned null.
			boolean success = Messages.IsPingResponse(_response.getMessageType());
			if (success)
			    Logger.info("Falcon", String.format("pingFalconServer success: %1$s", falconServer));
		    else
		        Logger.warning("Falcon", String.format("pingFalconServer failed: %1$s", falconServer));
			return success;
	}
}
