/*
 * Reads priority codes from the PriorityCodes table. loadAll turns the active rows into
 * PriorityCodes objects through the cursor helpers, while loadForID returns one description string
 * instead of an object.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.PriorityCodes;

import java.util.ArrayList;
import java.util.List;

public class PrioritiesQuery extends BaseQuery
{

	// Constructor
	public PrioritiesQuery(IDatabase db)
	{
		super(db);
	}	

	public final static String SelectPriorities = "SELECT "
			+ "ROWID, "
			+ "active, "
			+ "code, "
			+ "description "
			+ "FROM PriorityCodes ";
		
	// Helpers
	public static PriorityCodes fillFromCursor(IQueryResult cursor)
	{

		// Only ROWID, active and code are passed on, and description is selected but not stored in
		// the object.
		PriorityCodes pc = new PriorityCodes(
				cursor.getIntAt("ROWID"),						/* rowId */
				cursor.getCharAt("active"),						/* active */					
				cursor.getCharAt("code")						/* code */
				);
		 
		pc.setLWState(LWBase.LWStates.UNCHANGED);
		return pc;
	}
	
	 public static List<PriorityCodes> fillListFromCursor(IQueryResult cursor)
	 {
		List<PriorityCodes> list = new ArrayList<PriorityCodes>(cursor.getRowCount());
		while (cursor.moveNext())
		{
			list.add(fillFromCursor(cursor));
		}
		cursor.close();
		return list;
	 }

	// Data Sources
	public static List<PriorityCodes> loadAll(IDatabase db)
	{
		// Returns only active codes, sorted by code, and fillListFromCursor closes the cursor.
		IQuery q = db.createQuery(SelectPriorities + "WHERE active='Y' ORDER BY code ");
		IQueryResult c = db.execQuery(q);
		return fillListFromCursor(c);
	}


	public static String loadForID(IDatabase db, Integer spid)
	{
		// spid is bound as the @id parameter. When no row matches, an empty string is returned
		// rather than null, and the cursor is closed in either case.
		IQuery q = db.createQuery(SelectPriorities + " WHERE spid = @id");
		q.addParameter("@id", spid);
		IQueryResult c = db.execSingleResult(q);

		// Reads the "description" column, which SelectPriorities lists for this lookup.
		String description = c.hasRows() ? c.getStringAt("description") : "" ;

		c.close();
		return description;
	}
}
