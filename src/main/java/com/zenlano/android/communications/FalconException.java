package com.zenlano.android.communications;

/**
 * This is a parent class for other exceptions with respect to the Falcon
 * logic and functionality.  Exceptions extending from this class should
 * not be used as a throwable object by classes outside of the Falcon.* API.
 */
public class FalconException extends RuntimeException
{
    private static final long serialVersionUID = 2357119271795241564L;

    /**
     * Default constructor.
     */
    public FalconException()
    {
        super();
    }

    /**
     * Exception with a message.
     * @param message
     */
    public FalconException(final String message)
    {
        super(message);
    }

    /**
     * Propagate an underlying exception.
     * @param cause - Original exception which caused the thrown exception.
     */
    public FalconException(final Throwable cause)
    {
        super(cause);
    }

    /**
     * Exception with a message and an underlying exception.
     * @param message
     * @param cause - Original exception which caused the thrown exception.
     */
    public FalconException(final String message,
                           final Throwable cause)
    {
        super(message, cause);
    }
}
