/*
 * Asks a server whether an agency code, user ID and password are accepted, and reports the outcome
 * as a UserValidation value. validate builds an ASCII payload and sends it as one packet. It
 * checks that the reply is a user-validation reply, then reads a status byte and an agent ID from
 * it. getAgentID returns the ID stored by the last reply that got that far.
 */
package com.zenlano.android.communications.messages;

import com.zenlano.android.communications.Client;
import com.zenlano.android.communications.FilePacket;
import com.zenlano.core.Logger;
import com.zenlano.core.TypeUtilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class ValidateUsername extends BaseMessage
{
    private int _agentid;
    
    public int getAgentID()
    {
        return _agentid;
    }
    
    public UserValidation validate(int schema,int groupid,int agentid,String server,String agencyCode,String userID,String password)
    {
        UserValidation result = UserValidation.ERROR;
        
        String androidAgencyCode = "";
        
        // The agency code gets a suffix chosen by client type: for Pointcare "ABC" becomes
        // "ABC_A", otherwise "ABC_RSL_A". The message type below is chosen by the same test.
        if(Client.Client_2 == Client.ClientType.Pointcare)
            androidAgencyCode = agencyCode + "_A";
        else 
        	androidAgencyCode = agencyCode + "_RSL_A";
        
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        try
        {
            s.write(androidAgencyCode.getBytes("ASCII"));
            // A byte of value 2 separates the fields, so the payload reads code, 2, user ID, 2,
            // password, with nothing after the password.
            s.write((byte)2);
            s.write(userID.getBytes("ASCII"));
            s.write((byte)2);
            s.write(password.getBytes("ASCII"));
        }
        catch(IOException e)
        {
            Logger.warning("ValidateUser", e.getMessage());
            return UserValidation.ERROR;
        }
        
        Messages msgType;
        
        if(Client.Client_2 == Client.ClientType.Pointcare)
			     msgType = Messages.ValidateUser;
		  else
			     msgType = Messages.RslValidateUser;
        
        FilePacket packet = FilePacket.Create(-1, groupid, agentid, msgType, (byte)0x03, s.toByteArray(), "packet.pck");
        
        // _response is inherited from BaseMessage; a response that fails isValid gives ERROR
        // before any parsing.
        _response = packet.send(server);
        
        if(!_response.isValid())
            return UserValidation.ERROR;
        
        _response.parse();
        if(!Messages.IsValidateUserResponse(_response.getMessageType()))
        {
            if(_response.getMessageType() == Messages.Error)
                Logger.warning("ValidateUser", _response.getErrorMessageFromServer());
            return UserValidation.ERROR;
        }
        
        ByteBuffer bb = ByteBuffer.wrap(_response.getPayload());
        byte validate = bb.get();
        // Any status byte other than 0x00 gives INVALID, and _agentid keeps whatever value it had
        // before.
        if(validate != 0x00)
        {
            Logger.warning("ValidateUser", "Invalid Agent ID");
            return UserValidation.INVALID;
        }
        // The next two bytes, passed through TypeUtilities.toUnsigned, become the agent ID. Only a
        // result above 0 counts as VALID; 0 gives INVALID.
        _agentid = TypeUtilities.toUnsigned(bb.getShort());
        if(_agentid > 0)
            result = UserValidation.VALID;
        else 
            result = UserValidation.INVALID;
        
        return result;
    }
    
    public enum UserValidation
    {
        VALID,
        INVALID,
        NOCONNECTION,
        ERROR
    }
}
