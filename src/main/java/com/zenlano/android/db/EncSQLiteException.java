package com.zenlano.android.db;

/**
 * An EncSQLException raised by SQLite, the base of the more specific SQLite errors.
 */
public class EncSQLiteException extends EncSQLException
{
    /**
     * Fixed so serialized instances stay compatible when the class changes.
     */
    private static final long serialVersionUID = -2398298479089615966L;

    public EncSQLiteException()
    {
        super();
    }

    public EncSQLiteException(String error)
    {
        super(error);
    }
}
