package com.zenlano.android.communications;

/**
 * This most likely indicates that the device as a whole does not have the connectivity
 * that is being needed.
 */
public class FalconPingException extends FalconEndUserException
{
    private static final long serialVersionUID = 6583166110619907323L;

    /**
     * Default constructor.
     */
    public FalconPingException()
    {
        super();
    }

    /**
     * Exception with a message.
     * @param message
     */
    public FalconPingException(final String message)
    {
        super(message);
    }

    /**
     * Propagate an underlying exception.
     * @param cause - Original exception which caused the thrown exception.
     */
    public FalconPingException(final Throwable cause)
    {
        super(cause);
    }

    /**
     * Exception with a message and an underlying exception.
     * @param message
     * @param cause - Original exception which caused the thrown exception.
     */
    public FalconPingException(final String message,
                               final Throwable cause)
    {
        super(message, cause);
    }
}
