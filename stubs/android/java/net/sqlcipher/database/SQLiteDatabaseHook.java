/*
 * STAND-IN for SQLCipher for Android's net.sqlcipher.database.SQLiteDatabaseHook (see
 * SQLiteDatabase in this package: the password encrypts nothing here).
 */
package net.sqlcipher.database;

/**
 * Called by SQLiteDatabase.openDatabase on the open database, before and after the point where the
 * password would be applied.
 */
public interface SQLiteDatabaseHook
{
    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
