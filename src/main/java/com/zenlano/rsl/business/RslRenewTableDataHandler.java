/*
 * Wraps each table write in a database transaction. startTable opens it before the inherited setup
 * runs, and finishWritingTable records the table name in Settings and then commits.
 */
package com.zenlano.rsl.business;

import com.zenlano.business.SchemaManager;
import com.zenlano.interfaces.IDatabase;

import java.io.IOException;
import java.util.List;

public class RslRenewTableDataHandler extends RslFalconTableDataHandler
{
	public RslRenewTableDataHandler(IDatabase t_db, SchemaManager t_schemaManager) throws IOException
	{
		super(t_db, t_schemaManager);
	}

    @Override
    public void startTable(String tableName, List<String> fields)
    {
    	// Every startTable call must be followed by finishWritingTable for the same table, because
    	// that is the only place the transaction is committed.
    	_db.beginTransaction();
    	super.startTable(tableName, fields);
    }

    @Override
    public void finishWritingTable(String tableName)
    {
        super.finishWritingTable(tableName);
        // The name is stored before the commit, so the setting holds the last table whose writing
        // finished.
        Settings.DB_LASTRENEWTABLE.setValue(tableName);
        _db.commitTransaction();
    }
}
