/*
 * Subclass of EncSQLiteException with the same two constructors, so a handler can catch it apart
 * from its parent type.
 */
package com.zenlano.android.db;

public class EncSQLiteAbortException extends EncSQLiteException
{
    private static final long serialVersionUID = 1190560806339688451L;
    
    public EncSQLiteAbortException()
    {
        super();
    }
    
    public EncSQLiteAbortException(String error)
    {
        super(error);
    }
}
