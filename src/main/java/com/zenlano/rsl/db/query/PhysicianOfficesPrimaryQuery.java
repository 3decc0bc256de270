/*
 * Maps rows of the PhysicianOfficesPrimary table into PhysicianOfficesPrimary objects. It has only
 * the shared SELECT and the two cursor helpers, with no loader of its own, so callers build and
 * run a query and then hand the cursor to fillListFromCursor, which closes it.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.PhysicianOfficesPrimary;

import java.util.ArrayList;
import java.util.List;

public class PhysicianOfficesPrimaryQuery  extends BaseQuery
{

	// Constructor
	public PhysicianOfficesPrimaryQuery(IDatabase db)
	{
		super(db);
	}	

	/**
	 * The column aliases match the names fillFromCursor reads, and the extra spaces around active
	 * and groupType do not change them. The trailing space lets a WHERE clause be appended.
	 */
	public final static String SelectPhysicianOfficesPrimary = "SELECT "
		 + "ROWID AS ROWID,"
		 + "active  AS active ,"
		 + "address AS address,"
		 + "city AS city,"
		 + "fax AS fax,"
		 + "firstname AS firstname,"
		 + "groupType  AS groupType ,"
		 + "lastname AS lastname,"
		 + "locid AS locid,"
		 + "phone AS phone,"
		 + "poid AS poid,"
		 + "spid AS spid,"
		 + "state AS state,"
		 + "zip AS zip"
		 + " FROM PhysicianOfficesPrimary as POP ";
		
		 // Helpers
		 public static PhysicianOfficesPrimary fillFromCursor(IQueryResult cursor)
		 {
		
			 // Constructor arguments are positional, so adding a column means changing the SELECT,
			 // this call and the constructor together.
			 PhysicianOfficesPrimary o = new PhysicianOfficesPrimary(
				cursor.getIntAt("ROWID")					/* rowid */,
				cursor.getCharAt("active")					/* Active */,
				cursor.getStringAt("address")				/* address */,
				cursor.getStringAt("city")					/* city */,
				cursor.getStringAt("fax")					/* fax */,
				cursor.getStringAt("firstname")				/* firstname */,
				cursor.getCharAt("groupType")					/* groupType */
				,cursor.getStringAt("lastname")				/* lastname */,
				cursor.getIntAt("locid")					/* locid */,
				cursor.getStringAt("phone")					/* phone */,
				cursor.getIntAt("poid")						/* poid */,
				cursor.getIntAt("spid")						/* spid */,
				cursor.getStringAt("state")					/* state */,
				cursor.getStringAt("zip")					/* zip */
			);
			
			// Marks the object as unchanged, matching the row it was read from.
			o.setLWState(LWBase.LWStates.UNCHANGED);
			return o;
		 }
		 
		 public static List<PhysicianOfficesPrimary> fillListFromCursor(IQueryResult cursor)
		 {
			// Reads every remaining row and closes the cursor, and an empty result gives an empty
			// list.
			List<PhysicianOfficesPrimary> list = new ArrayList<PhysicianOfficesPrimary>(cursor.getRowCount());
			while (cursor.moveNext())
			{
				list.add(fillFromCursor(cursor));
			}
			cursor.close();
		
			return list;
		 }
	    
}
