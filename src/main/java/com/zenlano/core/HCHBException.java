/*
 * Checked exception with an optional message and cause, whose four constructors pass their
 * arguments straight to Exception.
 */
package com.zenlano.core;

public class HCHBException extends Exception
{
    private static final long serialVersionUID = -5182455268852651503L;

    public HCHBException()
    {
        super();
    }

    public HCHBException(String detailMessage)
    {
        super(detailMessage);
    }

    public HCHBException(Throwable throwable)
    {
        super(throwable);
    }

    public HCHBException(String detailMessage, Throwable throwable)
    {
        super(detailMessage, throwable);
    }
}
