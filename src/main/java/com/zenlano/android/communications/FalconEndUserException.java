package com.zenlano.android.communications;

import com.zenlano.core.HCHBException;

/**
 * These are exceptions which are more in the category of
 * "an end user should see this".
 * Classes which call methods which throw these exceptions should
 * handle the exception and display it to the user.
 */
public class FalconEndUserException extends HCHBException
{
    private static final long serialVersionUID = -7740880739944933005L;

    /**
     * Default constructor.
     */
    public FalconEndUserException()
    {
        super();
    }

    /**
     * Exception with a message.
     * @param message
     */
    public FalconEndUserException(final String message)
    {
        super(message);
    }

    /**
     * Propagate an underlying exception.
     * @param cause - Original exception which caused the thrown exception.
     */
    public FalconEndUserException(final Throwable cause)
    {
        super(cause);
    }

    /**
     * Exception with a message and an underlying exception.
     * @param message
     * @param cause - Original exception which caused the thrown exception.
     */
    public FalconEndUserException(final String message,
                                  final Throwable cause)
    {
        super(message, cause);
    }
}
