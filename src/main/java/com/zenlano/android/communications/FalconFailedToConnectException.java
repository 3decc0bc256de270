package com.zenlano.android.communications;

/**
 * Represents an issue that occurred during a connection.  This means the application should
 * be able to try to recover.
 */
public class FalconFailedToConnectException extends RuntimeException
{
    private static final long serialVersionUID = 5108577600005516131L;

    /**
     * Default constructor.
     */
    public FalconFailedToConnectException()
    {
        super();
    }

    /**
     * Exception with a message.
     * @param message
     */
    public FalconFailedToConnectException(final String message)
    {
        super(message);
    }

    /**
     * Propagate an underlying exception.
     * @param cause - Original exception which caused the thrown exception.
     */
    public FalconFailedToConnectException(final Throwable cause)
    {
        super(cause);
    }

    /**
     * Exception with a message and an underlying exception.
     * @param message
     * @param cause - Original exception which caused the thrown exception.
     */
    public FalconFailedToConnectException(final String message, final Throwable cause)
    {
        super(message, cause);
    }
}
