/*
 * Maps rows of the RslEnvironmentBase table, each a pair of variablename and value, into
 * RSLEnvironmentBase objects. Callers run their own query on SelectRslEnvironmentBase and pass the
 * cursor to fillListFromCursor, which reads every row and closes it.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.RSLEnvironmentBase;

import java.util.ArrayList;
import java.util.List;

public class RSLEnvironmentBaseQuery  extends BaseQuery
{

	// Constructor
	public RSLEnvironmentBaseQuery(IDatabase db)
	{
		super(db);
	}	

	public final static String SelectRslEnvironmentBase = "SELECT "
		 + "ROWID AS ROWID,"
		 + "value AS value,"
		 + "variablename AS variablename"
		 + " FROM RslEnvironmentBase as REB ";
		
		 // Helpers
		 public static RSLEnvironmentBase fillFromCursor(IQueryResult cursor)
		 {
		
			 // The arguments follow the constructor's order of row id, value and then variable
			 // name.
			 RSLEnvironmentBase o = new RSLEnvironmentBase(
				cursor.getIntAt("ROWID")					/* rowid */,
				cursor.getStringAt("value")					/* value */,
				cursor.getStringAt("variablename")			/* variablename */
			);
			
			// Marks the object as unchanged, matching its stored row.
			o.setLWState(LWBase.LWStates.UNCHANGED);
			return o;
		 }
		 
		 public static List<RSLEnvironmentBase> fillListFromCursor(IQueryResult cursor)
		 {
			// An empty result gives an empty list, and the cursor is closed afterwards.
			List<RSLEnvironmentBase> list = new ArrayList<RSLEnvironmentBase>(cursor.getRowCount());
			while (cursor.moveNext())
			{
				list.add(fillFromCursor(cursor));
			}
			cursor.close();
		
			return list;
		 }

}
