/*
 * Unchecked exception that carries a message, a cause, or both; each constructor passes its
 * arguments straight to RuntimeException.
 */
package com.zenlano.interfaces.exceptions;

/**
 * General exception class
 *
 */
public class MobileException extends RuntimeException
{
    
    public MobileException(String message, Throwable throwable)
    {
        super(message, throwable);
    }

    public MobileException(String message)
    {
        super(message);
    }
    
    public MobileException(Throwable throwable)
    {
        super(throwable);
    }

}
