package com.zenlano.android.communications.messages.result;

import com.zenlano.core.MobileKeysCollection;

public abstract class AuthenticateResultBase extends AuthenticatedDeviceResultBase
{
    /**
     * Keys returned from the server with the authentication response.
     */
    public MobileKeysCollection _keys; //the actual mobile keys returned from the server
    
    private String _userInformationMessage;
    /**
     * Null until the header value is set; the raw header string is kept unparsed.
     */
    private String _PWForceChange = null;
    
    /**
     * A separate public field that hides the private _payload of AuthenticatedDeviceResultBase, so
     * getPayload does not read it.
     */
    public byte[] _payload = null;
    
    public void setUserInformationMessage(String message)
    {
        _userInformationMessage = message;
    }
    public String getUserInformationMessage() { return _userInformationMessage; }
    
    /**
     * Set the value of the password force-change header property
     */
    public void setPasswordForceChangeFlag(String pwForceChange)
    {
        _PWForceChange = pwForceChange;
    }
    /**
     * Get the value of the password force-change header property
     */
    public String getPasswordForceChangeHeader() { return _PWForceChange; }
}
