/*
 * Builds and runs the SQL behind the calls report. Each query string becomes an IQuery through the
 * supplied IDatabase, its @-named parameters are bound, and the result either comes back as an
 * open IQueryResult or is turned into CallsReportData objects. The two date-range searches share
 * SelectCallsByDate and only append extra conditions and an ordering. They then pass the cursor to
 * fillReportDataListFromCursor, which walks and closes it. The per-call lookups (contacts,
 * expenses, deliverables, comments, group info) return the cursor unread, so the caller moves
 * through it and closes it.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.interfaces.HDate;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.CallsReportData;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method except the constructor is static and takes the IDatabase as an argument, so no
 * instance state is shared between calls.
 */
public class CallsReportQuery extends BaseQuery {

    //get calls
    public static final String SelectCalls =
            "SELECT * FROM Calls WHERE (caid = @callid) AND (recordActive = 'Y')";


    //get calls by date; only the most recent comment of each call, or calls without comments
    public static final String SelectCallsByDate =
            "SELECT c.caid as caid, status, calldate, c.ctid as ctid, ct.description as calltype" +
            ", c.acid as acid, ac.acname as acname, ac.fullname as fullname" +
            ", ac.defaultserviceline as defaultserviceline, sl.description as serviceline" +
            ", notetext, officeid" +
            ", po.firstname as pofirstname, po.lastname as polastname " +
            "FROM Calls as c " +
            "LEFT JOIN CallComments as cc ON cc.caid = c.caid " +
            "LEFT JOIN AdmissionCoordinator as ac ON ac.acid = c.acid " +
            "JOIN CallType as ct ON ct.ctid = c.ctid " +
            "LEFT JOIN ServiceLines as sl ON sl.slid = ac.defaultserviceline " +
            "LEFT JOIN PhysicianOffices as po ON officeid = po.poid "+
                    "WHERE (calldate >= @minDate) AND (calldate < @maxDate) " +
                    "AND (c.recordActive = 'Y') AND (officeid in (@officeids)) AND (officetype = @officetype) " +
                    "AND (cc.noteid = (SELECT cc2.noteid FROM CallComments AS cc2 " +
                        "WHERE cc2.caid = c.caid " +
                        "ORDER BY cc2.notetime DESC LIMIT 1) " +
                    "OR ((SELECT count(*) FROM CallComments AS cc3 WHERE cc3.caid = c.caid) = 0)) ";

    public final static String SelectFacilitiesGroupInfo =
    		"SELECT name FROM Facilities WHERE (faid = @groupid)";

    public final static String SelectPhysicianOfficesGroupInfo =
		"SELECT firstname, lastname, city, address FROM PhysicianOffices WHERE (poid = @groupid)";


    /**
     * CallContacts.contactid is matched against PhysicianOfficesContacts.conid here and against
     * FacilitiesContacts.conid in the next query, so which table a contact is read from depends
     * only on which query the caller picks.
     */
    public static final String SelectPOCallContacts = 
    		"SELECT poc.title, poc.firstname, poc.lastname FROM CallContacts cc " +   		
            "JOIN PhysicianOfficesContacts poc ON poc.conid = cc.contactid " +
                    "WHERE (cc.caid = @callid) AND (cc.recordActive = 'Y')";

    public static final String SelectFacilitiesCallContacts =
    		"SELECT fc.title, fc.firstname, fc.lastname FROM CallContacts cc " +
            "JOIN FacilitiesContacts fc ON fc.conid = cc.contactid " +
                    "WHERE (cc.caid = @callid) AND (cc.recordActive = 'Y')";

    /**
     * Only active expense rows are returned, with the expense type replaced by its ExpenseTypes
     * description; the inner join drops an expense whose exptype has no ExpenseTypes row.
     */
    public static final String SelectCallExpenses =
            "SELECT et.description as description, ce.amount as amount, ce.vendor as vendor, ce.reason as reason " +
            "FROM CallExpenses ce " +
            "JOIN ExpenseTypes et ON (ce.exptype = et.etid) " +
            "WHERE (caid = @callid) AND (ce.recordActive = 'Y')";

    /**
     * Same shape as the expense query: active deliverable rows with their type description, and
     * rows without a matching Deliverables entry are dropped by the join.
     */
    public static final String SelectDeliverables =
            "SELECT del.description as description, cd.quantity as quantity " +
            "FROM CallDeliverables cd " +
            "JOIN Deliverables del ON (cd.deltype = del.delid) " +
            "WHERE (caid = @callid) AND (cd.recordActive = 'Y')";

    /**
     * Returns every active comment of a call, oldest first, unlike SelectCallsByDate, which keeps
     * at most one comment per call.
     */
    public static final String SelectCallCommentDetails =
            "SELECT notetext FROM CallComments " +
            "WHERE (caid = @callid) AND (recordActive = 'Y') " +
            "ORDER BY notetime";


    public CallsReportQuery(IDatabase db) {
        super(db);
    }

    /**
     * type is compared with 0 only, so any other value, negative ones included, gives facility
     * contacts; the returned cursor is open and must be closed by the caller.
     */
    public static IQueryResult getCallContacts (IDatabase db, int type, long callID) {

    	IQuery query;

    	// 0 selects physician office contacts, anything else facility contacts
    	if(type == 0){
            query = db.createQuery(SelectPOCallContacts);
        }
        else{
            query = db.createQuery(SelectFacilitiesCallContacts);
        }

		query.addParameter("@callid", callID);
        return db.execQuery(query);

	}

    public static IQueryResult getCallExpenses(IDatabase db, long callID) {
        IQuery query = db.createQuery(SelectCallExpenses);
        query.addParameter("@callid", callID);
        return db.execQuery(query);

    }

    public static IQueryResult getCallDeliverables(IDatabase db, long callID) {
        IQuery query = db.createQuery(SelectDeliverables);
        query.addParameter("@callid", callID);
        return db.execQuery(query);

    }

    public static IQueryResult getCallCommentDetails(IDatabase db, long callID) {
        IQuery query = db.createQuery(SelectCallCommentDetails);
        query.addParameter("@callid", callID);
        return db.execQuery(query);

    }

    /**
     * Reads the row the cursor currently points at, so moveNext must already have succeeded;
     * columns are read by the aliases set in SelectCallsByDate, and calldate is read as a
     * date-time and converted with HDate.valueOf.
     */
    public static CallsReportData fillReportDataFromCursor(IQueryResult c) {
           return new CallsReportData(
                c.getLongAt("caid"),
                c.getCharAt("status"),
                HDate.valueOf(c.getDateTimeAt("calldate")),
                c.getIntAt("ctid"),
                c.getStringAt("calltype"),
                c.getIntAt("acid"),
                c.getStringAt("acname"),
                c.getStringAt("fullname"),
                c.getStringAt("defaultserviceline"),
                c.getStringAt("serviceline"),
                c.getStringAt("notetext"),
                c.getIntAt("officeid"),
                c.getStringAt("pofirstname"),
                c.getStringAt("polastname")
            );
        }

    public static List<CallsReportData> fillReportDataListFromCursor(IQueryResult c) {
        // Presized to the cursor's row count; the loop relies on moveNext returning false once the
        // rows run out, so an empty result gives an empty list.
        List<CallsReportData> list = new ArrayList<CallsReportData>(c.getRowCount());

        while (c.moveNext()){
            list.add(fillReportDataFromCursor(c));
        }

        // The cursor is closed here, so callers must not read it again after passing it in.
        c.close();
        return list;
    }

    public static List<CallsReportData> getCallsByDate(IDatabase db, List<Integer> officeIdList, int physOrFacility,  HDateTime minDate, HDateTime maxDate) {
    	
    	// The base query ends with a space, so ORDER BY can be appended directly; the newest calls
    	// come first.
    	IQuery query = db.createQuery(SelectCallsByDate + "ORDER BY calldate DESC");
            
        // The office id list fills the IN (@officeids) placeholder, and @officetype restricts rows
        // to the chosen kind of office.
        query.addParameter("@officeids", officeIdList);
        query.addParameter("@officetype", physOrFacility);
        query.addParameter("@minDate", minDate);
        // calldate must be at or after minDate and strictly before maxDate with its time part
        // zeroed; a maxDate of 14:30 on a given day gives a bound of 00:00 that day, so calls made
        // on that day fall outside the range.
        query.addParameter("@maxDate", maxDate.setTimePartZero());
        
        IQueryResult r = db.execQuery(query);

        return fillReportDataListFromCursor(r);

    }

    public static IQueryResult getGroupInfo(IDatabase db, int id, int type) {
        // type 0 reads the physician office's names and location; any other value reads the
        // facility name. The cursor is returned open.
        IQuery query = db.createQuery(type == 0 ? SelectPhysicianOfficesGroupInfo : SelectFacilitiesGroupInfo);
        query.addParameter("@groupid", id);

        IQueryResult r = db.execQuery(query);

        return r;
    }
    
    /**
     * Returns the full active Calls row for one caid, unread and open.
     */
    public static IQueryResult getCallsByCallId(IDatabase db, long callid) {
        IQuery q = db.createQuery(SelectCalls);

        q.addParameter("@callid", callid);
        return db.execQuery(q);


    }
    
	public static List<CallsReportData> getCallsByReferralsAndDate(IDatabase db, List<Integer> officecodesList,
			int physOrFacility, HDateTime minDate, HDateTime maxDate, char status, int recentSource) {

		// The extra filters follow the base WHERE clause, and because the base ends with the
		// comment OR wrapped in parentheses, these AND conditions apply to every row rather than
		// to one side of that OR. recentSource is matched against the admission coordinator's
		// acid.
		IQuery query = db.createQuery(SelectCallsByDate + "AND status = @callStatus AND ac.acid = @acID ORDER BY calldate DESC");

		query.addParameter("@officetype", physOrFacility);
		query.addParameter("@officeids", officecodesList);
		query.addParameter("@minDate", minDate);
		query.addParameter("@maxDate", maxDate.setTimePartZero());
		query.addParameter("@callStatus", status);
		query.addParameter("@acID", recentSource);

		IQueryResult r = db.execQuery(query);

		return fillReportDataListFromCursor(r);
	}
}
