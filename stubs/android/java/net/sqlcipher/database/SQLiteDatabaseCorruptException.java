/*
 * STAND-IN for SQLCipher for Android's net.sqlcipher.database.SQLiteDatabaseCorruptException (see
 * SQLiteDatabase in this package: the password encrypts nothing here).
 */
package net.sqlcipher.database;

/**
 * Thrown when SQLite reports the database file as corrupt.
 */
public class SQLiteDatabaseCorruptException extends SQLiteException
{
    public SQLiteDatabaseCorruptException(String message)
    {
        super(message);
    }
}
