/*
 * Checks with the server whether a group and agent pair is known. It sends an empty payload, so
 * the ids travel only in the packet's group and agent fields. An acknowledgment reply means the
 * pair is valid.
 */
package com.zenlano.android.communications.messages;

import com.zenlano.android.communications.Client;
import com.zenlano.android.communications.FilePacket;
import com.zenlano.core.Logger;

public class ValidateAgent extends BaseMessage
{
	
	//
	// Purpose: This is called to see if the falcon server knows about this GroupID & AgentID pair.
	 

	public boolean validate(int groupID, int agentID, String falconServer ) 
	{
	
		byte[] buffer=  new byte[0];

		Messages m;
		if (Client.Client_2 == Client.ClientType.Pointcare)
		{
			m = Messages.ValidateAgent;
		}
		else
		{
			m = Messages.RslValidateAgent;
		}
	
		FilePacket validateAgent = FilePacket.Create(LEGACY_REQUEST_ID, groupID, agentID,m, (byte) 0, 
			   buffer,"packet.pck");

		
		_response = validateAgent.send(falconServer);
		
		boolean agentIsValid = Messages.IsAcknowledgmentResponse(_response.getMessageType()); 
		
	    // Both outcomes are logged at info level, together with the ids.
	    String msg = String.format("validateAgent %1$s: groupId=%2$d agid=%3$d", 
	    		agentIsValid ? "success" : "failed", groupID, agentID);
	    Logger.info("Falcon", msg);
	    
		return agentIsValid;
	}
	

}
