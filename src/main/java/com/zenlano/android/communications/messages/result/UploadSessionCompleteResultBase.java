/*
 * Base for upload-session-complete results, carrying a single read-only flag that stays false
 * until setReadOnlyEnabled is called.
 */
package com.zenlano.android.communications.messages.result;

import com.zenlano.android.communications.FalconMessageResultBase;

public abstract class UploadSessionCompleteResultBase extends FalconMessageResultBase
{
    private boolean _readOnlyEnabled = false;
    
    public boolean getReadOnlyEnabled() { return _readOnlyEnabled; }
    
    /**
     * Set the Read-Only mode property
     */
    public void setReadOnlyEnabled(boolean readOnly)
    {
        _readOnlyEnabled = readOnly;
    }
}
