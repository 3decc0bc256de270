/*
 * Reads contact rows from the PhysicianOfficesContacts table and turns each row into a
 * PhysicianOfficesContacts object. Every loader appends a WHERE clause to one shared SELECT, runs
 * it through the database, and passes the cursor to fillFromCursor or fillListFromCursor, which
 * map columns by alias and close the cursor. loadForSpecialDates adds a second, in-memory pass
 * that keeps only contacts whose birthday or anniversary falls in a given month. Nothing is cached
 * between calls, so each method queries the database again.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.PhysicianOfficesContacts;
import com.zenlano.rsl.interfaces.constants.SpecialDateType;

import java.util.ArrayList;
import java.util.List;

public class PhysicianOfficesContactsQuery  extends BaseQuery
{

	// Constructor
	public PhysicianOfficesContactsQuery(IDatabase db)
	{
		super(db);
	}	

	/**
	 * Each column is aliased so fillFromCursor can read it by a fixed name, and recordActive is
	 * exposed as active, the name the other office tables use. The trailing space after POC lets
	 * callers append a WHERE clause directly.
	 */
	public final static String SelectPhysicianOfficesContacts = "SELECT "
		 + "ROWID AS ROWID,"
		 + "recordActive AS active,"
		 + "anniversary AS anniversary,"
		 + "besttime AS besttime,"
		 + "birthday AS birthday,"
		 + "children AS children,"
		 + "companion AS companion,"
		 + "conid AS conid,"
		 + "ctid AS ctid,"
		 + "date1 AS date1,"
		 + "date1desc AS date1desc,"
		 + "date2 AS date2,"
		 + "date2desc AS date2desc,"
		 + "education AS education,"
		 + "email AS email,"
		 + "extension AS extension,"
		 + "firstname AS firstname,"
		 + "foods AS foods,"
		 + "groupid AS groupid,"
		 + "hobbies AS hobbies,"
		 + "homephone AS homephone,"
		 + "lastname AS lastname,"
		 + "mobilephone AS mobilephone,"
		 + "notes AS notes,"
		 + "prid AS prid,"
		 + "professionalOrg AS professionalOrg,"
		 + "restaurants AS restaurants,"
		 + "schedule AS schedule,"
		 + "title AS title,"
		 + "transType AS transType,"
		 + "voiddate AS voiddate,"
		 + "workphone AS workphone"
		 + " FROM PhysicianOfficesContacts as POC ";
		
		 // Helpers
		 public static PhysicianOfficesContacts fillFromCursor(IQueryResult cursor)
		 {
		
			 // Arguments are positional and must stay in the order the PhysicianOfficesContacts
			 // constructor expects; two swapped columns of the same type, such as two strings,
			 // would compile but fill the wrong fields.
			 PhysicianOfficesContacts o = new PhysicianOfficesContacts(
				cursor.getIntAt("ROWID")					/* rowid */,
				cursor.getCharAt("active")					/* Active */,
				cursor.getDateTimeAt("anniversary")			/* anniversary */,
				cursor.getStringAt("besttime")				/* besttime */,
				cursor.getDateTimeAt("birthday")			/* birthday */,
				cursor.getStringAt("children")				/* children */,
				cursor.getStringAt("companion")				/* companion */,
				cursor.getIntAt("conid")					/* conid */,
				cursor.getIntAt("ctid")						/* ctid */,
				cursor.getDateTimeAt("date1")				/* date1 */,
				cursor.getStringAt("date1desc")				/* date1desc */,
				cursor.getDateTimeAt("date2")				/* date2 */,
				cursor.getStringAt("date2desc")				/* date2desc */,
				cursor.getStringAt("education")				/* education */,
				cursor.getStringAt("email")					/* email */,
				cursor.getStringAt("extension")				/* extension */,
				cursor.getStringAt("firstname")				/* firstname */,
				cursor.getStringAt("foods")					/* foods */,
				cursor.getIntAt("groupid")					/* groupid */,
				cursor.getStringAt("hobbies")				/* hobbies */,
				cursor.getStringAt("homephone")				/* homephone */,
				cursor.getStringAt("lastname")				/* lastname */,
				cursor.getStringAt("mobilephone")			/* mobilephone */,
				cursor.getStringAt("notes")					/* notes */,
				cursor.getIntAt("prid")						/* prid */,
				cursor.getStringAt("professionalOrg")		/* professionalOrg */,
				cursor.getStringAt("restaurants")			/* restaurants */,
				cursor.getStringAt("schedule")				/* schedule */,
				cursor.getStringAt("title")					/* title */,
				cursor.getCharAt("transType")				/* transType */
				,cursor.getDateTimeAt("voiddate")			/* voiddate */,
				cursor.getStringAt("workphone")				/* workphone */
			);
			
			// Marks the freshly read object as unchanged, matching the row it came from.
			o.setLWState(LWBase.LWStates.UNCHANGED);
			return o;
		 }
		 
		 public static List<PhysicianOfficesContacts> fillListFromCursor(IQueryResult cursor)
		 {
			// Presizes the list from the reported row count, then reads every remaining row. The
			// cursor is closed here, so callers must not use it afterwards, and no rows give an
			// empty list rather than null.
			List<PhysicianOfficesContacts> list = new ArrayList<PhysicianOfficesContacts>(cursor.getRowCount());
			while (cursor.moveNext())
			{
				list.add(fillFromCursor(cursor));
			}
			cursor.close();
		
			return list;
		 }


		// Data Sources
		public static PhysicianOfficesContacts loadForID(IDatabase db, int conid)
		{
			// conid is bound as a parameter. When no row matches, the method returns null, and
			// both branches close the cursor.
			IQuery q = db.createQuery(SelectPhysicianOfficesContacts + " WHERE conid=@conid");
			q.addParameter("@conid", conid);
			IQueryResult c = db.execSingleResult(q);	
			
			if(c.hasRows()) 
			{
				PhysicianOfficesContacts o = fillFromCursor(c);
				c.close();
				return o;
			}
			else
			{ 
				c.close();
				return null;
			}
		}


		public static List<PhysicianOfficesContacts> loadForGroupID(IDatabase db, int groupid)
		{
			IQuery q = db.createQuery(SelectPhysicianOfficesContacts + " WHERE groupid=@groupid");
			q.addParameter("@groupid", groupid);
			IQueryResult c = db.execQuery(q);
			return fillListFromCursor(c);
		}
		

		// Data Sources
		public static List<PhysicianOfficesContacts> loadAll(IDatabase db)
		{
			// Keeps only rows whose active flag is 'Y', sorted by last name.
			IQuery q = db.createQuery(SelectPhysicianOfficesContacts + "WHERE active='Y' ORDER BY lastname");
			IQueryResult c = db.execQuery(q);		
			return fillListFromCursor(c);
		}


		// Data Sources
		public static List<PhysicianOfficesContacts> loadForSpecialDates(IDatabase db, int month, SpecialDateType type)
		{
			// The SQL keeps only active contacts that have at least one of the two dates, and the
			// month test happens in Java below, so every such contact is loaded first. For
			// example, with month 3 and type All, a contact with a March anniversary and a null
			// birthday is kept.
			IQuery q = db.createQuery(SelectPhysicianOfficesContacts + "WHERE (active='Y') AND (birthday NOT NULL OR anniversary NOT NULL)");
			IQueryResult c = db.execQuery(q);		
			List<PhysicianOfficesContacts> contacts = fillListFromCursor(c);
			List<PhysicianOfficesContacts> list = new ArrayList<PhysicianOfficesContacts>();

			for (PhysicianOfficesContacts physicianOfficesContacts : contacts)
			{
				HDateTime dtBirthDay = physicianOfficesContacts.getbirthday();
				HDateTime dtAnniversary = physicianOfficesContacts.getanniversary();
				
				boolean add = false;
				// getMonth is zero-based here while month is one-based, so month 3 matches
				// getMonth() == 2. A type of Birthday or Anniversary counts only that date; All
				// counts both.
				add = add || (type != SpecialDateType.Anniversary && dtBirthDay != null && dtBirthDay.getMonth() == (month - 1));
				add = add || (type != SpecialDateType.Birthday && dtAnniversary != null && dtAnniversary.getMonth() == (month - 1));

				if (add)
				{
					// The result keeps the query's row order, since no ORDER BY is used.
					list.add(physicianOfficesContacts);
				}
			}

			return list;
		}

}
