package com.zenlano.android.communications;

import com.zenlano.core.Logger;

/**
 * Base for FalconMessage result.  Allows logging to go through the communications layer.
 * Indicates whether it was successful or not, and an optional reason it was not.
 */
public class FalconMessageResultBase
{
    /** Optional error message */
    public String _errorMessage = null;
    /** Indicates Success/Failure */
    public boolean _success = false;

    public void logInfo(final String message)
    {
        Logger.info("Falcon", String.format("%s: %s", this.getClass().getSimpleName(), message));
    }

    public void logSuccess()
    {
        logInfo("Success.");
    }
}
