/*
 * Static helpers that run report and detail SQL against an IDatabase and return the raw
 * IQueryResult, plus the code that writes Calls rows back. Each read method takes one of the
 * constant SQL strings at the bottom of the class, binds its @-named parameters, and executes it.
 * Nothing is shared between calls, since every method builds its own query. Several queries hold
 * two branches, and a group type or contact flag of 0 picks the physician-office side while any
 * other value picks the facilities side. saveLW and saveLWList decide per Calls item whether to
 * update, insert or delete it from its LW state, then reset that state to UNCHANGED.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.Calls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportsQuery extends BaseQuery
{

	/**
	 * Only passes the database on to BaseQuery; every query method here is static and takes the
	 * database as an argument instead.
	 */
	public ReportsQuery(IDatabase database)
  {
		super(database);
	}
	/**
	 * Runs without parameters and returns every ACDashboard row with its item, total and four
	 * split columns.
	 */
	public static IQueryResult getDashboardValues(IDatabase database)
	{
		IQuery query = database
				.createQuery(SelectDashboardValues);
		return database.execQuery(query);
	}
	public static IQueryResult getSalesProgram(IDatabase database)
	{
		IQuery query = database
				.createQuery(SelectSalesPrograms);
		return database.execQuery(query);
	}
	
	/**
	 * Only HCCUse rows with grouptype 0 are joined, so only users tied to physician offices
	 * appear, sorted by the office's last name.
	 */
	public static IQueryResult getHCCUse(IDatabase database)
	{
		IQuery query = database
				.createQuery(SelectHCCUse);
		return database.execQuery(query);
	}
	
	
	public static IQueryResult getLocationAssignments(IDatabase database, Integer locationId, Long templocationId)
	{
		IQuery query = database.createQuery(SelectLocationAssignments);
		query.addParameter("@locid", locationId);
		query.addParameter("@tmplocid", templocationId);
		query.addParameter("@locid1", locationId);
		query.addParameter("@tmplocid1", templocationId);
		return database.execQuery(query);
	}
	/**
	 * The single id is matched against both po.poid and fac.faid, so an id present in both tables
	 * returns contacts from both.
	 */
	public static IQueryResult getSpecialDatesByOffice(IDatabase database, Integer OfficeId)
	{
		IQuery query = database
				.createQuery(SelectSpecialDatesByOffice);
		query.addParameter("@officeid", OfficeId);
		return database.execQuery(query);
	}
	/**
	 * 'A' sorts by anniversary, 'B' by birthday and 'C' by contact last name; any other character
	 * runs the query with no ORDER BY. The clause applies to the outer SELECT over the wrapped
	 * union, so contacts from both tables are sorted together.
	 */
	public static IQueryResult getSpecialDates(IDatabase database, char queryBy)
	{
		String query;
		switch (queryBy) {
		case 'A':
			query = SelectSpecialDates + " ORDER BY anniversary";
			break;
		case 'C':
			query = SelectSpecialDates + " ORDER BY lastname";
			break;
		case 'B':
			query = SelectSpecialDates + " ORDER BY birthday";
			break;
		default:
			query = SelectSpecialDates;
			break;
		}
		IQuery iquery = database
				.createQuery(query);
		return database.execQuery(iquery);
	}
	public static IQueryResult getCallContacts(IDatabase database, Integer faciltiesContact, Long calls_caid )
	{
		IQuery query ;
		if(faciltiesContact==0)// this is for the physican office 
			query = database.createQuery(SelectPOCallContacts);
		else
			query = database.createQuery(SelectFacilitiesCallContacts);
		query.addParameter("@callid", calls_caid);
		return database.execQuery(query);
	}
	/**
	 * Returns the description and quantity of each active deliverable recorded against the call.
	 */
	public static IQueryResult getCallDeliverables(IDatabase database,Long caid)
	{
		IQuery query = database.createQuery(SelectDeliverables);
		query.addParameter("@callid", caid);
		return database.execQuery(query);
	}
	/**
	 * Returns the text of each active comment on the call, oldest notetime first.
	 */
	public static IQueryResult getCallCommentDetails(IDatabase database,Long callId)
	{
		IQuery query = database.createQuery(SelectCallCommentDetails);
		query.addParameter("@callid", callId);
		return database.execQuery(query);
	}
	/**
	 * The date range is half-open: calls on minDate are included and calls on maxDate are not, so
	 * ranges such as midnight-to-midnight on consecutive days never count a call twice. Results
	 * come back newest first.
	 */
	public static IQueryResult getCallsByDate(IDatabase database,Integer groupId,Integer groupType, HDateTime minDate, HDateTime maxDate)
	{
		IQuery query = database.createQuery(SelectCallsByDate);
		query.addParameter("@officeid",groupId);
		query.addParameter("@officetype",groupType);
		query.addParameter("@minDate", minDate);
		query.addParameter("@maxDate", maxDate);
		return database.execQuery(query);
	}
	/**
	 * Writes one Calls item according to its LW state: CHANGED updates by ROWID, NEW inserts and
	 * records the new ROWID, and DELETED removes an unsynced row from the Calls table and marks
	 * any other row as a delete.
	 */
	public static void saveLW(IDatabase database,Calls item)
	{
		// The BaseQuery instance supplies updateRow and insertRow, which take a statement and a
		// map from placeholder name to value.
		BaseQuery obj = new BaseQuery(database);
		switch(item.getLWState())
		{
		// Every column of the row is rewritten, so the map must hold a value for each placeholder
		// in the UPDATE, with @ROWID selecting the row.
		case CHANGED:
			Map<String,Object> oParamsChanged = new HashMap<String,Object>();
			oParamsChanged.put("@active",item.getactive());
			oParamsChanged.put("@acid",item.getacid());
			oParamsChanged.put("@active",item.getactive());
			oParamsChanged.put("@caid",item.getcaid());
			oParamsChanged.put("@calldate",item.getcalldate());
			oParamsChanged.put("@ctid",item.getctid());
			oParamsChanged.put("@duration",item.getduration());
			oParamsChanged.put("@endodometer",item.getendodometer());
			oParamsChanged.put("@mileage",item.getmileage());
			oParamsChanged.put("@nomileage",item.getnomileage());
			oParamsChanged.put("@officeid",item.getofficeid());
			oParamsChanged.put("@officetype",item.getofficetype());
			oParamsChanged.put("@primarycontactid",item.getprimarycontactid());
			oParamsChanged.put("@startodometer",item.getstartodometer());
			oParamsChanged.put("@status",item.getstatus());
			oParamsChanged.put("@transtype",item.gettransType());
			oParamsChanged.put("@ROWID",item.getROWID());
			obj.updateRow(UpdateSalesPrograms,oParamsChanged);
			break;
		// The insert map has no @ROWID; insertRow returns the generated row id, which is cast to
		// int and stored on the item so a later save can address the row.
		case NEW:
			Map<String,Object> oParamsInserted = new HashMap<String,Object>();
			oParamsInserted.put("@acid",item.getacid());
			oParamsInserted.put("@active",item.getactive());
			oParamsInserted.put("@caid",item.getcaid());
			oParamsInserted.put("@calldate",item.getcalldate());
			oParamsInserted.put("@ctid",item.getctid());
			oParamsInserted.put("@duration",item.getduration());
			oParamsInserted.put("@endodometer",item.getendodometer());
			oParamsInserted.put("@mileage",item.getmileage());
			oParamsInserted.put("@nomileage",item.getnomileage());
			oParamsInserted.put("@officeid",item.getofficeid());
			oParamsInserted.put("@officetype",item.getofficetype());
			oParamsInserted.put("@primarycontactid",item.getprimarycontactid());
			oParamsInserted.put("@startodometer",item.getstartodometer());
			oParamsInserted.put("@status",item.getstatus());
			oParamsInserted.put("@transtype",item.gettransType());
			item.setROWID((int)obj.insertRow(InsertSalesPrograms, oParamsInserted));
			break;
		case DELETED:
			RSLBaseQuery.deleteRow(database, item.getROWID(), item.gettransType(), "Calls");
			break;
		}
		// Runs after every branch; a state with no case above skips the switch and is only reset
		// here.
		item.setLWState(LWBase.LWStates.UNCHANGED);
	}
	/**
	 * Saves each item in list order, then drops the deleted ones from the caller's list.
	 */
	public static void saveLWList(IDatabase database,List<Calls> rstitem)
	{
		List<Calls> deletedList = new ArrayList<Calls>();
		for(Calls item: rstitem)
		{
			// Deleted items must be collected before saveLW runs, because saveLW resets the state
			// to UNCHANGED and a later check would miss them.
			if (item.getLWState() == LWBase.LWStates.DELETED)
			{
				deletedList.add(item);
			}
			saveLW(database,item);
		}
		// Removal happens after the first loop, because removing from rstitem inside the for-each
		// loop would throw ConcurrentModificationException.
		for(int i=0;i<deletedList.size();i++)
		{
			rstitem.remove(deletedList.get(i));
		}
	}

	/**
	 * groupType 0 returns the physician office's name, city and address, and any other value
	 * returns only the facility name. A null groupType throws NullPointerException on unboxing.
	 */
	public static IQueryResult getGroupInfo(IDatabase database,Integer groupType, Integer groupId)
	{
		IQuery query = null;
		if(groupType == 0)
		{
			query = database.createQuery(SelectPhysicianOfficesGroupInfo);
		}
		else
		{
			query = database.createQuery(SelectFacilitiesGroupInfo);
		}
		query.addParameter("@groupid", groupId);
		return database.execQuery(query);
	}
	////////////////////////// FORM SPECIFIC SQL STATEMENTS ///////////////////////// DO NOT REMOVE THIS COMMENT
	public final static String InsertSalesPrograms = " INSERT INTO Calls (acid,recordActive,caid,calldate,ctid,duration,endodometer,mileage,nomileage,officeid,officetype,primarycontactid,startodometer,status,transType)" + 
												     " VALUES (@acid,@active,@caid,@calldate,@ctid,@duration,@endodometer,@mileage,@nomileage,@officeid,@officetype,@primarycontactid,@startodometer,@status,@transtype)";
	public final static String SelectSalesPrograms = "SELECT spid, title FROM SalesPrograms ORDER BY title";
	public final static String SelectHCCUse = "SELECT po.poid, po.firstname AS rfirstname, po.lastname AS rlastname, hcc.role, hcc.firstname, hcc.lastname, hcc.lastsignin as rlastsignin " +
												"FROM PhysicianOffices po JOIN HCCUse hcc ON ((po.poid = hcc.groupid) AND (hcc.grouptype = 0))"+
												"ORDER BY rlastname ASC";
	public final static String UpdateSalesPrograms = " UPDATE Calls SET acid=@acid,recordActive=@active,caid=@caid,calldate=@calldate,ctid=@ctid,duration=@duration,endodometer=@endodometer,mileage=@mileage,nomileage=@nomileage,officeid=@officeid,officetype=@officetype,primarycontactid=@primarycontactid,startodometer=@startodometer,status=@status,transType=@transtype" +
													 " WHERE ROWID = @ROWID";
	public final static String SelectDashboardValues = "SELECT rowid, item, total, hhmedicare, hhnonmedicare, hosmedicare, hosnonmedicare FROM ACDashboard";
	public final static String SelectLocationAssignments = 
			"SELECT lom.grouptype as grouptype, po.firstname as firstname, po.lastname as lastname, lo.description as description "+
			"FROM PhysicianOffices po JOIN LocationsMapping lom ON ((po.poid = lom.groupid) AND (lom.grouptype = 0)) "+
			"JOIN Locations lo ON (lom.locid = lo.locid) " +
			"WHERE ((lom.locid = @locid) AND (lom.templocid = @tmplocid)) "+
			"UNION "+
			"SELECT lom.grouptype as grouptype, '' AS firstname, fa.name AS lastname, lo.description as description "+
			"FROM Facilities fa JOIN LocationsMapping lom ON ((fa.faid = lom.groupid) AND (lom.grouptype = 1)) "+
			"JOIN Locations lo ON (lom.locid = lo.locid) " +
			"WHERE ((lom.locid = @locid1) AND (lom.templocid = @tmplocid1)) "+
			"ORDER BY lastname";
	/**
	 * Each branch tags its rows in reftype, 'P' for physician-office contacts and 'F' for facility
	 * contacts, and keeps only rows with recordActive 'Y'. The union is wrapped in an outer SELECT
	 * so getSpecialDates can append an ORDER BY.
	 */
	public final static String SelectSpecialDates = 
	"SELECT * FROM (SELECT poc.birthday AS birthday, poc.anniversary as anniversary, poc.title AS title, poc.firstname AS firstname, poc.lastname AS lastname, po.firstname AS reffirstname, po.lastname AS reflastname, 'P' AS reftype " +
	"FROM PhysicianOfficesContacts poc JOIN PhysicianOffices po ON poc.groupid = po.poid " + 
	"WHERE (poc.recordActive = 'Y') " +
	" UNION "+
	"SELECT faccon.birthday as birthday, faccon.anniversary as anniversary, faccon.title AS title, faccon.firstname AS firstname, faccon.lastname AS lastname, fac.name AS reffirstname, '' AS reflastname, 'F' AS reftype "+
	"FROM FacilitiesContacts faccon JOIN Facilities fac ON faccon.groupid = fac.faid "+
	"WHERE (faccon.recordActive = 'Y')) "; 

	public final static String SelectSpecialDatesByOffice = 
		"SELECT poc.birthday AS birthday, poc.anniversary as anniversary, poc.title AS title, poc.firstname AS firstname, poc.lastname AS lastname, po.firstname AS reffirstname, po.lastname AS reflastname, 'P' AS reftype " +
		"FROM PhysicianOfficesContacts poc JOIN PhysicianOffices po ON poc.groupid = po.poid " + 
		"WHERE  po.poid = @officeid AND (poc.recordActive = 'Y')" +
		" UNION "+
		"SELECT faccon.birthday as birthday, faccon.anniversary as anniversary, faccon.title AS title, faccon.firstname AS firstname, faccon.lastname AS lastname, fac.name AS reffirstname, '' AS reflastname, 'F' AS reftype "+
		"FROM FacilitiesContacts faccon JOIN Facilities fac ON faccon.groupid = fac.faid "+
		"WHERE  fac.faid = @officeid AND (faccon.recordActive = 'Y')"; 
	public final static String SelectPOCallContacts = "SELECT poc.title, poc.firstname, poc.lastname "+
                                "FROM CallContacts cc JOIN PhysicianOfficesContacts poc ON poc.conid = cc.contactid "+
                                "WHERE (cc.caid = @callid) AND (cc.recordActive = 'Y')";
		
	public final static String SelectFacilitiesCallContacts = "SELECT fc.title, fc.firstname, fc.lastname "+
		                        "FROM CallContacts cc JOIN FacilitiesContacts fc ON fc.conid = cc.contactid "+
		                        "WHERE (cc.caid = @callid) AND (cc.recordActive = 'Y')";
	public final static String SelectDeliverables = "SELECT del.description as description, cd.quantity as quantity "+
			                        "FROM CallDeliverables cd JOIN Deliverables del ON (cd.deltype = del.delid) "+
			                        "WHERE (caid = @callid) AND (cd.recordActive = 'Y')";
	public final static String SelectCallExpenses = "SELECT et.description as description, ce.amount as amount, ce.vendor as vendor, ce.reason as reason "+
			                        "FROM CallExpenses ce JOIN ExpenseTypes et ON (ce.exptype = et.etid) "+
			                        "WHERE (caid = @callid) AND (ce.recordActive = 'Y')";
	public final static String SelectCallCommentDetails = "SELECT notetext "+
                                 "FROM CallComments "+
                                 "WHERE (caid = @callid) AND (recordActive = 'Y') "+
                                 "ORDER BY notetime";
	public final static String SelectCallsByDate = "SELECT caid, status, calldate "+
													"FROM Calls "+
                                                    "WHERE (calldate >= @minDate) AND (calldate < @maxDate) "+
                                                    "AND (recordActive = 'Y') "+
													"AND (officeid = @officeid) AND (officetype = @officetype) "+
                                                    "ORDER BY calldate DESC";
	
	public final static String SelectPhysicianOfficesGroupInfo = "SELECT firstname, lastname, city, address FROM PhysicianOffices WHERE (poid = @groupid)";
	public final static String SelectFacilitiesGroupInfo = "SELECT name FROM Facilities WHERE (faid = @groupid)";
}
