/*
 * Convenience subclass of Database whose constructors pass no schema and open the database file at
 * once, with or without a given password.
 */
package com.zenlano.android.db;

import com.zenlano.android.db.sqlite.Database;
import com.zenlano.interfaces.IApplication;

public class SQLDatabase extends Database
{

    public SQLDatabase(String filename, IApplication app)
    {
        super(filename, "", null, app);
        open();
    }

    public SQLDatabase(String filename, String password, IApplication app)
    {
        super(filename, password,null, app);
        open();
    }
}
