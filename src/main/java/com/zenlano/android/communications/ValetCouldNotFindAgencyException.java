package com.zenlano.android.communications;

/**
 * The Valet customer list has no version entry for the agency.
 */
public class ValetCouldNotFindAgencyException extends Exception
{
    private static final long serialVersionUID = 2467751380946317262L;

    /**
     * No message; the exception type alone says the agency entry was missing.
     */
    public ValetCouldNotFindAgencyException()
    {
        super();
    }
}
