/*
 * Checked exception that carries only a message string, passed to Exception.
 */
package com.zenlano.android.db;

public class DbLibSQLiteException extends Exception
{
    private static final long serialVersionUID = -4942949623822686898L;
    
    public DbLibSQLiteException (String string)
    {
        super(string);
    }
}
