/*
 * IOException subclass with the usual four constructor forms; the ones that take a cause attach it
 * through initCause after the superclass constructor runs.
 */
package com.zenlano.interfaces.exceptions;

import java.io.IOException;

public class HIOException extends IOException
{
    private static final long serialVersionUID = -1022336488257661186L;

    public HIOException()
    {
    }
    
    public HIOException(String message)
    {
        super(message);
    }
    
    /**
     * No message is passed on here, so getMessage returns null.
     */
    public HIOException(Throwable e)
    {
    	initCause(e);
    }

    public HIOException(String message, Throwable e)
    {
        super(message);
        initCause(e);
    }

}
