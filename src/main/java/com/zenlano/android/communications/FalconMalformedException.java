package com.zenlano.android.communications;

/**
 * The server's reply could not be understood (unknown message type, missing headers...).
 * Checked, and not an IOException, so callers decide separately whether to retry.
 */
public class FalconMalformedException extends Exception
{
    /**
     * Fixed so serialized instances stay compatible when the class changes.
     */
    private static final long serialVersionUID = -3196385062743391871L;

    /**
     * Exception with a message.
     * @param message
     */
    public FalconMalformedException(final String message)
    {
        super(message);
    }
}
