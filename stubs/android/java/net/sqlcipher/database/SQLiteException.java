/*
 * STAND-IN for SQLCipher for Android's net.sqlcipher.database.SQLiteException (see SQLiteDatabase
 * in this package: the password encrypts nothing here).
 */
package net.sqlcipher.database;

/**
 * Thrown for the SQLite errors of the stand-in SQLiteDatabase. It extends Android's exception, so
 * handlers of either type catch it.
 */
public class SQLiteException extends android.database.sqlite.SQLiteException
{
    public SQLiteException(String message)
    {
        super(message);
    }
}
