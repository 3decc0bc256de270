/*
 * CreateDatabase ignores its type, path and password and returns null.
 */
package com.zenlano.android.db;

import com.zenlano.interfaces.IDatabase;

public class DatabaseFactory
{
    static IDatabase CreateDatabase(int type, String path, String password)
    {
        return null;
    }
}
