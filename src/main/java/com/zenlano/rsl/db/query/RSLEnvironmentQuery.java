/*
 * Maps rows of the RslEnvironment table, each a pair of variablename and value, into
 * RSLEnvironment objects. It has the same shape as the RslEnvironmentBase query but reads a
 * different table, so callers supply the query and hand the cursor to the helpers.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.RSLEnvironment;

import java.util.ArrayList;
import java.util.List;

public class RSLEnvironmentQuery  extends BaseQuery
{

	// Constructor
	public RSLEnvironmentQuery(IDatabase db)
	{
		super(db);
	}	

	public final static String SelectRslEnvironment = "SELECT "
		 + "ROWID AS ROWID,"
		 + "value AS value,"
		 + "variablename AS variablename"
		 + " FROM RslEnvironment as RE ";
		
		 // Helpers
		 public static RSLEnvironment fillFromCursor(IQueryResult cursor)
		 {
		
			 RSLEnvironment o = new RSLEnvironment(
				cursor.getIntAt("ROWID")					/* rowid */,
				cursor.getStringAt("value")					/* value */,
				cursor.getStringAt("variablename")			/* variablename */
			);
			
			// Marks the object as unchanged, matching the row it was read from.
			o.setLWState(LWBase.LWStates.UNCHANGED);
			return o;
		 }
		 
		 public static List<RSLEnvironment> fillListFromCursor(IQueryResult cursor)
		 {
			// Reads every remaining row, then closes the cursor, and no rows give an empty list.
			List<RSLEnvironment> list = new ArrayList<RSLEnvironment>(cursor.getRowCount());
			while (cursor.moveNext())
			{
				list.add(fillFromCursor(cursor));
			}
			cursor.close();
		
			return list;
		 }

}
