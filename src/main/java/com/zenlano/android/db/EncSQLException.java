/*
 * Unchecked exception with an optional message, so callers need not declare or catch it.
 */
package com.zenlano.android.db;

public class EncSQLException extends RuntimeException
{
    private static final long serialVersionUID = 3380480174115734029L;

    public EncSQLException ()
    {
        super();
    }

    public EncSQLException (String error)
    {
        super(error);
    }
    

}
