package com.zenlano.android.communications.messages.result;

import com.zenlano.android.communications.FalconMessageResultBase;
import com.zenlano.core.MobileKeysCollection;

public class RegisterUserResultBase extends FalconMessageResultBase
{
    /**
     * NOT_APPLICABLE is a third outcome besides success and failure.
     */
    public static enum RegistrationOutcome
    {
        SUCCESS,
        FAILURE,
        NOT_APPLICABLE
    }

    public RegistrationOutcome     _result;
    public MobileKeysCollection _keys     = null;
    /**
     * Stays 0 unless the result sets an agent id.
     */
    public int                  _agentId  = 0;
    /**
     * Both header values stay null when the response carries no such header.
     */
    private String                _PWForceChange = null;
    private String                _troubleshootingMode = null;
    
    /**
     * Set the value of the password force-change header property
     */
    public void setPasswordForceChangeFlag(String pwForceChange)
    {
        _PWForceChange = pwForceChange;
    }
    
    /**
     * Set the value of the troubleshooting mode header property
     */
    public void setTroubleshootingModeFlag(String tshootingMode)
    {
        _troubleshootingMode = tshootingMode;
    }

    
    /**
     * Get the value of the password force-change header property
     */
    public String getPasswordForceChangeHeader() { return _PWForceChange; }
    
    /**
     * Get the value of the troubleshooting mode header property
     */
    public String getTroubleshootingModeHeader() { return _troubleshootingMode; }


}
