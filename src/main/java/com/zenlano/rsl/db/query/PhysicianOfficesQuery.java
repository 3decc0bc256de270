/*
 * Loads physician office rows from the PhysicianOffices table into PhysicianOffices objects and
 * writes back their map coordinates. The loaders append a WHERE clause to the shared SELECT, run
 * it, and convert the cursor through fillFromCursor or fillListFromCursor, which close it.
 * saveLatLong is the only write here and touches only the latitude and longitude columns.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.PhysicianOffices;

import java.util.ArrayList;
import java.util.List;

public class PhysicianOfficesQuery  extends BaseQuery
{

	// Constructor
	public PhysicianOfficesQuery(IDatabase db)
	{
		super(db);
	}	

	/**
	 * fillFromCursor reads latitude and longitude as doubles and acid as an int, so these alias
	 * names must match those reads.
	 */
	public final static String SelectPhysicianOffices = "SELECT "
		 + "ROWID AS ROWID,"
		 + "active AS active,"
		 + "address AS address,"
		 + "city AS city,"
		 + "fax AS fax,"
		 + "firstname AS firstname,"
		 + "groupType AS groupType,"
		 + "lastname AS lastname,"
		 + "locid AS locid,"
		 + "phid AS phid,"
		 + "phone AS phone,"
		 + "poid AS poid,"
		 + "spid AS spid,"
		 + "state AS state,"
		 + "zip AS zip,"
		 + "latitude AS latitude,"
		 + "longitude AS longitude, "
		 + "acid AS acid"
		 + " FROM PhysicianOffices as PO ";
		
		 // Helpers
		 public static PhysicianOffices fillFromCursor(IQueryResult cursor)
		 {
		
			 PhysicianOffices o = new PhysicianOffices(
				cursor.getIntAt("ROWID")					/* rowid */,
				cursor.getCharAt("active")					/* Active */,
				cursor.getStringAt("address")				/* address */,
				cursor.getStringAt("city")					/* city */,
				cursor.getStringAt("fax")					/* fax */,
				cursor.getStringAt("firstname")				/* firstname */,
				cursor.getCharAt("groupType")					/* groupType */
				,cursor.getStringAt("lastname")				/* lastname */,
				cursor.getIntAt("locid")					/* locid */,
				cursor.getIntAt("phid")						/* phid */,
				cursor.getStringAt("phone")					/* phone */,
				cursor.getIntAt("poid")						/* poid */,
				cursor.getIntAt("spid")						/* spid */,
				cursor.getStringAt("state")					/* state */,
				cursor.getStringAt("zip")					/* zip */,
				cursor.getDoubleAt("latitude")				/* latitude */,
				cursor.getDoubleAt("longitude")				/* longitude */,
				cursor.getIntAt("acid")						/* acid */
			);
			
			// Marks the object as unchanged, matching the row it was read from.
			o.setLWState(LWBase.LWStates.UNCHANGED);
			return o;
		 }
		 
		 public static List<PhysicianOffices> fillListFromCursor(IQueryResult cursor)
		 {
			// Consumes and closes the cursor, and no matching rows give an empty list.
			List<PhysicianOffices> list = new ArrayList<PhysicianOffices>(cursor.getRowCount());
			while (cursor.moveNext())
			{
				list.add(fillFromCursor(cursor));
			}
			cursor.close();
		
			return list;
		 }

		// Data Sources
		public static PhysicianOffices loadForID(IDatabase db, int poid)
		{
			// When no office has this poid, the cursor is closed and null is returned.
			IQuery q = db.createQuery(SelectPhysicianOffices + " WHERE poid=@poid");
			q.addParameter("@poid", poid);
			IQueryResult c = db.execSingleResult(q);
			
			if(c.hasRows()) 
			{
				PhysicianOffices o = fillFromCursor(c);
				c.close();
				return o;
			}
			else
			{ 
				c.close();
				return null;
			}
		}

		
		// Data Sources
		public static List<PhysicianOffices> loadAll(IDatabase db)
		{
			IQuery q = db.createQuery(SelectPhysicianOffices + "WHERE active='Y'");
			IQueryResult c = db.execQuery(q);		
			return fillListFromCursor(c);
		}
		
		// Data Sources
		public static List<PhysicianOffices> loadAllForAC(IDatabase db, Integer acid)
		{
			// acid is bound as a parameter, and together with active='Y' only the active offices
			// for that acid are returned.
			IQuery q = db.createQuery(SelectPhysicianOffices + "WHERE active='Y' and acid=@acid");
			q.addParameter("@acid", acid);
			IQueryResult c = db.execQuery(q);		
			return fillListFromCursor(c);
		}
		
		public static List<PhysicianOffices> loadForIDList(IDatabase db, List<Integer> phids)
		{
			// The output of Utilities.join takes the place of %s and forms the IN list, which is
			// matched against poid.
			String sql = SelectPhysicianOffices + " WHERE poid IN (%s)"; 
			String joined = Utilities.join(phids);
			sql = String.format(sql, joined);
			IQuery q = db.createQuery(sql);
			IQueryResult c = db.execQuery(q);
			return fillListFromCursor(c);
		}
	

		/**
		 * Updates only the two coordinate columns of the row whose poid matches, and no other
		 * field of the item is written.
		 */
		public static final String UpdateLatLong = "UPDATE PhysicianOffices SET latitude = @latitude, longitude = @longitude WHERE poid = @poid";

		/**
		 * Performs the UPDATE to set latitude and longitude information for the item
		 * @param db
		 * @param item
		 */
		public static void saveLatLong(IDatabase db, PhysicianOffices item)
		{
			// The item must already carry its poid. If no row has that poid, the UPDATE changes
			// nothing and nothing here reports it.
			IQuery q = db.createQuery(UpdateLatLong);
			q.addParameter("@latitude", item.getLatitude());
			q.addParameter("@longitude", item.getLongitude());
			q.addParameter("@poid", item.getpoid());
			db.execNonQuery(q);
		}

}
