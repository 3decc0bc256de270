/*
 * Adds no behavior of its own. It passes the database and schema manager to FalconTableDataHandler
 * and inherits all of its table handling.
 */
package com.zenlano.rsl.business;

import com.zenlano.business.FalconTableDataHandler;
import com.zenlano.business.SchemaManager;
import com.zenlano.interfaces.IDatabase;

import java.io.IOException;

public class RslFalconTableDataHandler extends FalconTableDataHandler
{
	public RslFalconTableDataHandler(IDatabase t_db, SchemaManager t_schemaManager) throws IOException
	{
		super(t_db, t_schemaManager);
	}
}
