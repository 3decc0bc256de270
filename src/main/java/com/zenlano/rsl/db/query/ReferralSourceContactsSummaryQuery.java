/*
 * Builds read-only summaries of physician offices and facilities, and of their contacts, for one
 * acid. Each list query unions office rows and facility rows under shared column aliases, and
 * grouptype tells them apart: 'P'/'F' for contacts, 0/1 for sources. The loaders bind @acid, walk
 * the cursor, give each object a running id from 0, and close the cursor. loadByIDandType picks
 * the office or facility single-row query by office type code and maps the row through
 * fillFromCursor.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.ContactSummary;
import com.zenlano.rsl.db.lw.ReferralSourceSummary;
import com.zenlano.rsl.interfaces.constants.OfficeType;

import java.util.ArrayList;
import java.util.List;

public class ReferralSourceContactsSummaryQuery extends BaseQuery
{
	public ReferralSourceContactsSummaryQuery(IDatabase database)
	{
		super(database);
	}
	
	/**
	 * Facilities have no person name, so fa.name fills rfirstname and rlastname is an empty
	 * string. The final ORDER BY sorts the combined union result.
	 */
	public static final String SelectAllContacts =
		"SELECT poc.conid AS id, poc.groupid as groupid, 'P' as grouptype, poc.ctid as ctid, " +
		  "poc.firstname AS fn, poc.lastname AS ln, poc.workphone as workphone, " +
		  "po.firstname as rfirstname, po.lastname AS rlastname " +
		"FROM PhysicianOfficesContacts poc " +
		  "JOIN PhysicianOffices po ON (poc.groupid = po.poid) " +
		"WHERE   " +
		  "(poc.recordActive = 'Y') AND (po.acid = @acid) " +
		"UNION " +
		"SELECT fac.conid AS id, fac.groupid as groupid, 'F' AS grouptype, fac.ctid as ctid, " +
          "fac.firstname AS fn, fac.lastname AS ln, fac.workphone as workphone, " +
          "fa.name AS rfirstname, '' AS rlastname " +
		"FROM FacilitiesContacts fac " +
  		  "JOIN Facilities fa ON (fac.groupid = fa.faid) " +
		"WHERE " +
		  "(fac.recordActive = 'Y')  AND (fa.acid = @acid) " +
		"ORDER BY ln, fn";
	
	/**
	 * LEFT JOINs keep sources that have no location, CRM or CAG row, so those columns can be null.
	 * Facility rows take priorityCAG from faCRM.priority and use constant spid and decilerank
	 * values.
	 */
	public static final String SelectAllReferralSources =
		"SELECT po.spid as spid, po.poid AS id, 0 AS grouptype, po.poid as groupid, po.firstname as firstname, po.lastname AS lastname, po.city as city, po.address as address, po.state as state, po.zip as zip, po.phone as phone, lo.locid as locid, po.latitude AS latitude, po.longitude AS longitude, poCRM.priority AS priorityCRM, acp.priority AS priorityCAG, acp.DecileRank AS decilerank " +
		"FROM PhysicianOffices po " +
		"LEFT JOIN PhysicianOfficesCAG acp ON po.poid = acp.poid " +
		"LEFT JOIN LocationsMapping lom ON ((po.poid = lom.groupid) AND (lom.grouptype = 0)) " +
		"LEFT JOIN Locations lo ON (lom.locid = lo.locid) " +
		"LEFT JOIN PhysicianOfficesCRM poCRM ON ( po.poid = poCRM.poid )" +
		"WHERE  " +
		  "(po.active = 'Y') AND (po.acid = @acid)" +
		"UNION " +
		"SELECT -1 as spid, fa.faid AS id, 1 AS grouptype, fa.faid as groupid, '' AS firstname, fa.name AS lastname, fa.city as city, fa.address as address, fa.state as state, fa.zip as zip, fa.phone as phone, lo.locid as locid, fa.latitude AS latitude, fa.longitude AS longitude, faCRM.priority as priorityCRM, faCRM.priority AS priorityCAG, '-1' AS decilerank " +
		"FROM Facilities fa " +
		"LEFT JOIN LocationsMapping lom ON ((fa.faid = lom.groupid) AND (lom.grouptype = 1)) " +
		"LEFT JOIN Locations lo ON (lom.locid = lo.locid) " +
		"LEFT JOIN FacilitiesCRM faCRM ON (fa.faid = faCRM.facid)" +
		"WHERE  " +
		  "(fa.active = 'Y') AND (fa.acid = @acid)" +
		"ORDER BY lastname";
	
	/**
	 * There is no acid filter, and the query ends in a WHERE condition so loadByIDandType can
	 * append an AND clause.
	 */
	public static final String SelectReferralSourcesFA =
		"SELECT -1 as spid, fa.faid AS id, 1 AS grouptype, fa.faid as groupid, '' AS firstname, fa.name AS lastname, fa.city as city, fa.address as address, fa.state as state, fa.zip as zip, fa.phone as phone, lo.locid as locid, " +
		" fa.latitude AS latitude, fa.longitude AS longitude " +
		"FROM Facilities fa " +
		"LEFT JOIN LocationsMapping lom ON ((fa.faid = lom.groupid) AND (lom.grouptype = 1)) " +
		"LEFT JOIN Locations lo ON (lom.locid = lo.locid) " +
		"WHERE  " +
		  "(fa.active = 'Y') ";
	
	/**
	 * It selects no priority or decile columns, which is why fillFromCursor passes nulls for them.
	 */
	public static final String SelectReferralSourcesPO = 
		"SELECT po.spid as spid, po.poid AS id, 0 AS grouptype, po.poid as groupid, po.firstname as firstname, " +
		  "po.lastname AS lastname, po.city as city, po.address as address, po.state as state, po.zip as zip, " +
		  "po.phone as phone, lo.locid as locid, po.latitude AS latitude, po.longitude AS longitude " +
		"FROM PhysicianOffices po " +
		"LEFT JOIN LocationsMapping lom ON ((po.poid = lom.groupid) AND (lom.grouptype = 0)) " +
		"LEFT JOIN Locations lo ON (lom.locid = lo.locid) " +
		"WHERE  " +
		  "(po.active = 'Y')"; 
		
	/**
	 * Load All ContactSummary objects from data store
	 */
	public static List<ContactSummary> loadContactSummary(IDatabase database, Integer acid)
	{
		// Position counter, not a database key: the first row gets 0, the next 1, and so on.
		int tempId = 0;
		
		List<ContactSummary> cons = new ArrayList<ContactSummary>();
		IQuery query = database.createQuery(SelectAllContacts);
		query.addParameter("@acid", acid);
		IQueryResult cursor = database.execQuery(query);

		// store rows to result list
		while (cursor.moveNext())
		{				
			// Builds "last, first" and substitutes NA for a missing part; for example, a null
			// first name with last name Ray gives "Ray, NA".
			String fn = (cursor.getStringAt("ln") == null ? "NA" : cursor.getStringAt("ln")) + ", " +
						 (cursor.getStringAt("fn") == null ? "NA" : cursor.getStringAt("fn"));
			String rFn = "";
			// For office rows the referral source reads "last, first". Facility rows use the name
			// alone, because their rlastname is empty.
			if(cursor.getCharAt("grouptype") == 'P')
			{
				rFn = cursor.getStringAt("rlastname") + ", " + cursor.getStringAt("rfirstname");
			}
			else
			{
				rFn = cursor.getStringAt("rfirstname");
			}
			
			// The raw fn and ln are passed alongside the formatted name, and a null work phone
			// becomes an empty string.
			cons.add(new ContactSummary(tempId++, cursor.getStringAt("fn"), 
								cursor.getStringAt("ln"), fn, rFn, 
								(cursor.getStringAt("workphone") == null ? "" : cursor.getStringAt("workphone")),
								cursor.getIntAt("id"), cursor.getIntAt("ctid"),
								cursor.getCharAt("grouptype"), cursor.getIntAt("groupid") ));				
		}
		cursor.close();
		return cons;
	}
	
	/**
	 * Load All ReferralSourceSummary objects from datastore
	 */
	public static List<ReferralSourceSummary> loadReferralSourceSummary(IDatabase database, Integer acid)
	{
		int tempId = 0;
		
		List<ReferralSourceSummary> rss = new ArrayList<ReferralSourceSummary>();
		IQuery query = database.createQuery(SelectAllReferralSources);
		query.addParameter("@acid", acid);
		IQueryResult cursor = database.execQuery(query);

		// store rows to result list
		while (cursor.moveNext())
		{
			// City, state and zip are joined as "city, state zip" into a single display field.
			rss.add(new ReferralSourceSummary(tempId++, 
										cursor.getStringAt("firstname"),
										cursor.getStringAt("lastname"),
										cursor.getStringAt("address"),
										cursor.getStringAt("city") + ", " + cursor.getStringAt("state") + " " + cursor.getStringAt("zip"),
										cursor.getStringAt("phone"),
										cursor.getIntAt("id"),
										cursor.getIntAt("locid"),
										cursor.getIntAt("spid"),
										cursor.getCharAt("grouptype"), 
										cursor.getIntAt("groupid"),
										cursor.getDoubleAt("latitude"),
										cursor.getDoubleAt("longitude"),
										cursor.getCharAt("priorityCRM"),
										cursor.getCharAt("priorityCAG"),
										cursor.getIntAt("decilerank")));				
		}
		cursor.close();
		return rss;
	}
	
	/**
	 * LoadByIdAndType: Load one ReferralSourceSummary object of the given office type code and parameter id
	 * @param id
	 * @param type
	 * @param database
	 * @return ReferralSourceSummary
	 */
	public static ReferralSourceSummary loadByIDandType(int id, int type, IDatabase database) 
	{
		IQuery query;
		// Any type code other than the two office codes returns null without running a query.
		if (type == OfficeType.PhysicianOffice.Code)
		{
			query = database.createQuery(SelectReferralSourcesPO + "AND po.poid = @poid");			
			query.addParameter("@poid", id);
		}
		else if (type == OfficeType.Facility.Code)
		{
			query = database.createQuery(SelectReferralSourcesFA +  "AND fa.faid = @faid");
			query.addParameter("@faid", id);
		}
		else
			return null;
			
		IQueryResult cursor = database.execSingleResult(query);
		// Null is returned when no row matches the id.
		if (cursor.hasRows())
		{
			ReferralSourceSummary rs = fillFromCursor(cursor);
			cursor.close();
			return rs;
		}
		else
			return null;
	}
	
	/**
	 * Builds the object from the PO or FA query columns; the id is 0 and the three priority and
	 * rank arguments are null because those queries do not select them. The object is marked
	 * UNCHANGED.
	 */
	public static ReferralSourceSummary fillFromCursor(IQueryResult cursor) 
	{
		ReferralSourceSummary rss = new ReferralSourceSummary(
				0, cursor.getStringAt("firstname"),
				cursor.getStringAt("lastname"),
				cursor.getStringAt("address"),
				cursor.getStringAt("city") + ", " + cursor.getStringAt("state") + " " + cursor.getStringAt("zip"),
				cursor.getStringAt("phone"),
				cursor.getIntAt("id"), cursor.getIntAt("locid"),
				cursor.getIntAt("spid"), cursor.getCharAt("grouptype"), cursor.getIntAt("groupid"),
				cursor.getDoubleAt("latitude"), 	cursor.getDoubleAt("longitude"),
				null, null, null
		);
		
		rss.setLWState(LWBase.LWStates.UNCHANGED);
		return rss;
	}
}
