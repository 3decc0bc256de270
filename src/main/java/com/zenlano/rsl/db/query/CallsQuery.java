/*
 * Builds the SQL text for the Calls table and turns query rows into Calls objects, plus a few
 * lookups on related tables. Loaders build a parameterized query through IDatabase, run it, and
 * hand the cursor to fillListFromCursor, which reads every row and closes it. saveLW writes one
 * object back according to its LW state and then marks it UNCHANGED, and saveLWList does this for
 * a list and drops the deleted entries. The date loaders turn their inputs into a
 * start-at-midnight, end-exclusive range before querying.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.Calls;
import com.zenlano.rsl.interfaces.ICalls;
import com.zenlano.rsl.interfaces.constants.CallStatus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Apart from the constructor, every member is static and takes the IDatabase as an argument.
 */
public class CallsQuery extends RSLBaseQuery
{
	public CallsQuery(IDatabase database)
	{
		super(database);
	}

	/**
	 * The aliases are the names fillFromCursor reads, so recordActive is read back as "active".
	 * There is no FROM clause here, so the public SelectCalls adds it.
	 */
	private static final String _SelectCalls =  
		"SELECT ROWID AS ROWID,acid AS acid,recordActive AS active,caid AS caid,calldate AS calldate,ctid AS ctid,duration AS duration,endodometer AS endodometer,mileage AS mileage,nomileage AS nomileage,officeid AS officeid,officetype AS officetype,primarycontactid AS primarycontactid,startodometer AS startodometer,status AS status,transType AS transType";

	public static final String SelectCalls = _SelectCalls + " FROM Calls as C";
	
	public static final String UpdateSalesPrograms = 
			" UPDATE Calls SET acid=@acid,recordActive=@active,caid=@caid,calldate=@calldate,ctid=@ctid,duration=@duration,endodometer=@endodometer,mileage=@mileage,nomileage=@nomileage,officeid=@officeid,officetype=@officetype,primarycontactid=@primarycontactid,startodometer=@startodometer,status=@status,transType=@transtype" +
			" WHERE ROWID = @ROWID";
	/**
	 * On an empty table max(caid) is NULL, so nextid comes back NULL; getNextID turns that case
	 * into 1.
	 */
	public static final String GetNextID = "SELECT max(caid)+1 AS nextid FROM Calls";
	public static final String InsertSalesPrograms = 
			" INSERT INTO Calls (acid,recordActive,caid,calldate,ctid,duration,endodometer,mileage,nomileage,officeid,officetype,primarycontactid,startodometer,status,transType)" +
			" VALUES (@acid,@active,@caid,@calldate,@ctid,@duration,@endodometer,@mileage,@nomileage,@officeid,@officetype,@primarycontactid,@startodometer,@status,@transtype)";
	
	public static final String CountCalls = "SELECT count(*) FROM Calls ";

    /**
     * Runs with no parameters and touches every matching row, whether or not recordActive is 'Y'.
     */
    public static final String UpdatePendingCalls = 
            "UPDATE Calls SET status = 'C'" +
            " WHERE (status = 'P') AND (transType IN ('A','U','D'))";

	/**
	 * Reads whatever row the cursor is on and does not move it, so the caller must position it
	 * first. Marking the result UNCHANGED means a saveLW straight after loading writes nothing.
	 */
	public static Calls fillFromCursor(IQueryResult cursor)
	{
		Calls calls =  new Calls(cursor.getIntAt("ROWID"),		//rowid
				cursor.getIntAt("acid"),		//acid
				cursor.getCharAt("active"),		//recordActive
				cursor.getLongAt("caid"),	//caid
				cursor.getDateTimeAt("calldate"),		//calldate
				cursor.getIntAt("ctid"),			//ctid
				cursor.getIntAt("duration"),		//duration
				cursor.getIntAt("endodometer"),	//endodometer
				cursor.getIntAt("mileage"),		//mileage
				cursor.getIntAt("nomileage"),		//nomileage
				cursor.getIntAt("officeid"),		//officeid
				cursor.getIntAt("officetype"),	//officetype
				cursor.getIntAt("primarycontactid"),	//primarycontactid
				cursor.getIntAt("startodometer"),		//startodometer
				cursor.getCharAt("status"),		//status
				cursor.getCharAt("transType"));	//transType
		calls.setLWState(LWBase.LWStates.UNCHANGED);
		return calls;
	}

	public static List<Calls> fillListFromCursor(IQueryResult cursor)
	{
		// The row count only sizes the list. The loop reads from the current position to the end.
		List<Calls> list = new ArrayList<Calls>(cursor.getRowCount());
		while (cursor.moveNext())
		{
			list.add(fillFromCursor(cursor));
		}
		// The cursor is closed even when no rows were read, in which case an empty list is
		// returned.
		cursor.close();
        return list;
	}

	/**
	 * The caller must set caid before a NEW save, for example from getNextID, because the insert
	 * takes caid from the object. ROWID is not inserted. It comes back from insertRow.
	 */
	public static void saveLW(IDatabase database, ICalls obj)
	{
		BaseQuery baseQ = new BaseQuery(database);
		switch (obj.getLWState())
		{
		case NEW:
			Map<String, Object> toInsert = new HashMap<String, Object>();
			toInsert.put("@acid", obj.getacid());
			toInsert.put("@active", obj.getactive());
			toInsert.put("@caid", obj.getcaid());
			toInsert.put("@calldate", obj.getcalldate());
			toInsert.put("@ctid", obj.getctid());
			toInsert.put("@duration", obj.getduration());
			toInsert.put("@endodometer", obj.getendodometer());
			toInsert.put("@mileage", obj.getmileage());
			toInsert.put("@nomileage", obj.getnomileage());
			toInsert.put("@officeid", obj.getofficeid());
			toInsert.put("@officetype", obj.getofficetype());
			toInsert.put("@primarycontactid", obj.getprimarycontactid());
			toInsert.put("@startodometer", obj.getstartodometer());
			toInsert.put("@status", obj.getstatus());
			toInsert.put("@transtype", obj.gettransType());
			// The row id returned by insertRow is narrowed to int to match setROWID.
			int rowid = (int) baseQ.insertRow(InsertSalesPrograms, toInsert);
			obj.setROWID(rowid);
			break;
		// The update is matched on ROWID, so an object that was never inserted or loaded has no
		// row to change.
		case CHANGED:
			Map<String, Object> toUpdate = new HashMap<String, Object>();
			toUpdate.put("@active", obj.getactive());
			toUpdate.put("@acid", obj.getacid());
			toUpdate.put("@active", obj.getactive());
			toUpdate.put("@caid", obj.getcaid());
			toUpdate.put("@calldate", obj.getcalldate());
			toUpdate.put("@ctid", obj.getctid());
			toUpdate.put("@duration", obj.getduration());
			toUpdate.put("@endodometer", obj.getendodometer());
			toUpdate.put("@mileage", obj.getmileage());
			toUpdate.put("@nomileage", obj.getnomileage());
			toUpdate.put("@officeid", obj.getofficeid());
			toUpdate.put("@officetype", obj.getofficetype());
			toUpdate.put("@primarycontactid", obj.getprimarycontactid());
			toUpdate.put("@startodometer", obj.getstartodometer());
			toUpdate.put("@status", obj.getstatus());
			toUpdate.put("@transtype", obj.gettransType());
			toUpdate.put("@ROWID", obj.getROWID());
			baseQ.updateRow(UpdateSalesPrograms, toUpdate);
			break;
		case DELETED:
			// The ROWID, transType and table name are passed on to deleteRow, which does the
			// actual removal.
			CallsQuery.deleteRow(database, obj.getROWID(), obj.gettransType(), "Calls");
			break;
		case UNCHANGED:
			break;
		default:
			break;
		}
		// This runs after every case, DELETED included, so a saved object reports UNCHANGED
		// whatever it started as.
		obj.setLWState(LWBase.LWStates.UNCHANGED);
	}

	public static void saveLWList(IDatabase database, List<Calls> listLW)
	{
		List<Calls> toRemove = new ArrayList<Calls>();
        for (Calls c : listLW) {
        	// The state is checked before saveLW because saveLW resets it to UNCHANGED, after
        	// which deleted entries could no longer be recognised.
        	if (c.getLWState() == LWBase.LWStates.DELETED)
        	{
        		toRemove.add(c);
        	}
        	saveLW(database, c);
        }
        // Deleted entries are removed only after the loop, since removing from listLW inside the
        // for-each would throw ConcurrentModificationException.
        for (int i = 0; i < toRemove.size(); i++) {
        	listLW.remove(toRemove.get(i));
        }
	}

    public static List<Calls> loadAll(IDatabase database)
    {
        // Only active records are returned, in no set order.
        IQueryResult cursor = database.execQuery(database.createQuery(SelectCalls + " WHERE recordActive = 'Y'"));
        return fillListFromCursor(cursor);
    }

    public static boolean hasActiveCalls(IDatabase database)
    {
        IQuery query = database.createQuery(SelectCalls + " WHERE recordActive = 'Y'");
        IQueryResult cursor = database.execSingleResult(query);
        // The result only tells whether at least one active call exists. No row is read.
        boolean result = cursor.hasRows();
        cursor.close();
        return result;
    }

    public static List<Calls> loadForDate(IDatabase database, HDateTime callDate)
    {
        // A call date of 14:30 gives a range from midnight of that day to midnight of the next.
        HDateTime start = callDate.setTimePartZero();
        HDateTime end = start.add(Calendar.DATE, 1);
        return loadDateRange(database, start, end);
    }
    
    public static List<Calls> loadForDateRange(IDatabase database, HDateTime startCallDate, HDateTime endCallDate)
    {
    	startCallDate = startCallDate.setTimePartZero();
    	// The end date counts as a whole day. For example, day 1 at 09:00 to day 3 at 10:00
    	// becomes day 1 at 00:00 up to day 4 at 00:00, so all three days are covered.
    	HDateTime end = endCallDate.setTimePartZero().add(Calendar.DATE, 1);
    	return loadDateRange(database, startCallDate, end);
    }

    public static List<Calls> loadForToday(IDatabase database)
    {
        HDateTime start = new HDateTime().setTimePartZero();
        HDateTime end = start.add(Calendar.DATE, 1);
        return loadDateRange(database, start, end);
    }

    /**
     * Calls that have been added for tomorrow, so they can be looked at separately from the calls for today.
     */
    public static List<Calls> loadForTomorrow(IDatabase database)
    {
        // The day is moved forward first and the time zeroed after, so the range starts at
        // tomorrow's midnight.
        HDateTime start = new HDateTime().add(Calendar.DATE, 1).setTimePartZero();
        HDateTime end = start.add(Calendar.DATE, 1).setTimePartZero();
        return loadDateRange(database, start, end);
    }

    private static List<Calls> loadDateRange(IDatabase database, HDateTime start, HDateTime end)
    {
        // The range includes the start and excludes the end, so a call exactly at the end midnight
        // belongs to the next day. Both bounds are bound as getTime() values.
        String query = SelectCalls + " WHERE calldate >= @startDate AND calldate < @endDate AND recordActive = 'Y' ORDER BY calldate";
        IQuery q = database.createQuery(query);
        q.addParameter("@startDate", start.getTime());
        q.addParameter("@endDate", end.getTime());
        return fillListFromCursor(database.execQuery(q));
    }
    
    
    public static List<Calls> loadOpenCalls(IDatabase database, HDateTime date)
    {
        // The bound is midnight of the given day, so only calls from earlier days are found,
        // whatever their status apart from the closed code.
        HDateTime start = date.setTimePartZero();
        String query = SelectCalls 
                + " WHERE (calldate < @endDate) AND (status != @status) "
                + " AND recordActive = 'Y' ORDER BY calldate";
        IQuery q = database.createQuery(query);
        q.addParameter("@endDate", start.getTime());
        q.addParameter("@status", CallStatus.Closed.Code);
        return fillListFromCursor(database.execQuery(q));
    }
    
    
    public static int getCallCountForToday(IDatabase database)
    {
        HDateTime start = new HDateTime().setTimePartZero();
        HDateTime end = start.add(Calendar.DATE, 1);
        // Only today's active calls with status 'O' are counted.
        String query = CountCalls + " WHERE (calldate >= @startDate AND calldate < @endDate " +
        		" AND recordActive = 'Y') AND (status='O')";
        IQuery q = database.createQuery(query);
        q.addParameter("@startDate", start.getTime());
        q.addParameter("@endDate", end.getTime());
        IQueryResult result = database.execQuery(q);

        int count = 0;
        // The count stays 0 when the query returns null or no row.
        if ((result != null) && result.moveNext())
        {
            count = result.getIntAt(0);
            result.close();
        }
        return count;
    }
    
    
    public static int getCallCountForDateRangeAndOffices(IDatabase database, List<Integer> officeList, HDateTime start,
    													 HDateTime end, char callStatus, int acID)
    {
        // Unlike loadDateRange, both ends of this range are inclusive. The office filter only
        // looks at office type 0.
        String query = CountCalls + " WHERE (calldate >= @startDate AND calldate <= @endDate"
        		+ " AND recordActive = 'Y') AND (officetype = 0) AND (status = @callstatus)"
        		+ " AND (acid = @acID) AND officeid IN (@listOffices)";
        IQuery q = database.createQuery(query);
        // The HDateTime values are bound as they are, not through getTime() as the other date
        // queries do.
        q.addParameter("@startDate", start);
        q.addParameter("@endDate", end);
        q.addParameter("@callstatus", callStatus);
        // The whole list is bound to one IN parameter, and IDatabase decides how it is expanded.
        q.addParameter("@listOffices", officeList);
        q.addParameter("@acID", acID);
        IQueryResult result = database.execQuery(q);

        int count = 0;
        if ((result != null) && result.moveNext())
        {
            count = result.getIntAt(0);
            result.close();
        }
        return count;
    }
    

    /***getCallPurposeItems
     * <br><br>
     * Returns the purpose items based on the call id passed in
     * @param database
     * @param callID
     * @return the active purpose types plus those already used by the call
     */
	public static IQueryResult getCallPurposeItems(IDatabase database, Long callID) {
		// UNION drops duplicates, so a purpose type that is both active and used by the call
		// appears once. The ORDER BY sorts the combined result.
		String query = "SELECT cpt2.cpid AS cpid, cpt2.description AS description FROM CallPurposeTypes AS cpt2 WHERE cpt2.active = 'Y' "
						+ "UNION "
						+ "SELECT cpt.cpid, cpt.description FROM CallPurposeTypes AS cpt JOIN CallPurposes AS cp ON cp.cptype = cpt.cpid WHERE (cp.caid = @callid) ORDER BY description";
		IQuery q = database.createQuery(query);
        q.addParameter("@callid", callID);
		// The cursor is returned open, and the caller has to close it.
		return database.execQuery(q);
	}

	/***getContactItems
     * <br><br>
     * Returns the active contacts of the office group, depending on the office type
     * (0 physician office, 1 facility, -1 returns null)
     * @param database
     * @param officeType
     * @param groupID
     * @return the contacts, or null for office type -1
     */
	public static IQueryResult getContactItems(IDatabase database, int officeType, int groupID) {
		String query = "";
		
		if(officeType == 0)
		{
			query = "SELECT poc.conid as conid, poc.title as title, poc.firstname as firstname, poc.lastname as lastname, ct.description as description FROM PhysicianOfficesContacts poc "
					+ "JOIN ContactTypes ct ON poc.ctid = ct.id "
					+ "WHERE (poc.groupid = @groupid) AND (poc.recordActive = 'Y')";
		}
		else if (officeType == 1)
		{
			query = "SELECT fc.conid as conid, fc.title AS title, fc.firstname as firstname, fc.lastname as lastname, ct.description as description FROM FacilitiesContacts fc "
					+ "JOIN ContactTypes ct ON fc.ctid = ct.id "
					+ "WHERE (fc.groupid = @groupid) AND (fc.recordActive = 'Y')";
		}
		else if(officeType == -1)
		{
			return null;
		}
		
		IQuery q = database.createQuery(query);
        q.addParameter("@groupid", groupID);
		// As with getCallPurposeItems, the caller receives the cursor open and has to close it.
		return database.execQuery(q);
	}

    public static void updatePendingCalls(IDatabase database)
    {
        database.execNonQueryRaw(UpdatePendingCalls);
    }
    
    public static Calls loadForID(IDatabase database, long callID)
    {
    	IQuery q = database.createQuery(SelectCalls + " WHERE caid=@caid");
        q.addParameter("@caid", callID);
        IQueryResult cursor = database.execSingleResult(q);
        // The row is read straight away, with no moveNext, because execSingleResult has already
        // positioned the cursor on it. The result is null when no call has that caid.
        Calls calls = (cursor.hasRows() == true) ? fillFromCursor(cursor) : null;
        cursor.close();
        return calls;
    }
    
    public static Long getNextID(IDatabase database)
    {
    	IQueryResult cursor = database.execSingleResult(database.createQuery(GetNextID));
    	// This default of 1 is kept when there is no row or when nextid is null. When the highest
    	// caid is 41, the result is 42.
    	Long nextID = 1L;
    	if(cursor.hasRows())
    	{
	    	Long nextIDnull = cursor.getLongAt("nextid");//null until the first ever RSL entry
	    	if(nextIDnull != null) nextID = nextIDnull;
    	}
		cursor.close();
		return nextID;
    }

}
