/*
 * Reads call deliverables joined to their deliverable definitions and saves the call-deliverable
 * half of each joined object by its LW state. SelectCallDeliverablesJoinDeliverables inner-joins
 * CallDeliverables to Deliverables on deltype = delid. The columns both tables share get CD and D
 * prefixes, and fillFromCursor reads them back by those aliases. The INSERT, UPDATE and delete
 * paths touch only CallDeliverables, so an object's Deliverables fields are never written here.
 * loadForCallID appends its filter to the join SELECT, and saveLWList applies saveLW to a list and
 * removes the deleted entries.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.CallDeliverablesJoinDeliverables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CallDeliverablesJoinDeliverablesQuery extends RSLBaseQuery {
    /**
     * ROWID, active and delid exist in both tables, so they carry table prefixes in both the
     * column and the alias; with an inner join, a call deliverable whose deltype matches no
     * Deliverables row is not returned.
     */
    public static final String SelectCallDeliverablesJoinDeliverables = "SELECT CD.ROWID AS CDROWID" +
        ",acid AS acid" +
        ",CD.recordActive AS CDactive" +
        ",caid AS caid" +
        ",CD.delid AS CDdelid" +
        ",deltype AS deltype" +
        ",quantity AS quantity" +
        ",transType AS transType" +
        ",D.ROWID AS DROWID" +
        ",D.active AS Dactive" +
        ",D.delid AS Ddelid" +
        ",description AS description" +    
         " FROM CallDeliverables as CD " + " inner join Deliverables as D on  CD.[deltype] = D.[delid]";

    public static final String UpdateCallDeliverablesJoinDeliverables = " UPDATE CallDeliverables SET acid = @acid" +
        ",recordActive = @CD_active" +
        ",caid = @caid" +
        ",delid = @CD_delid" +
        ",deltype = @deltype" +
        ",quantity = @quantity" +
        ",transType = @transType" +
        " WHERE ROWID = @CD_ROWID";

    /**
     * Inserts into CallDeliverables alone and creates no Deliverables row, so deltype must already
     * equal an existing delid for the new row to show up in the join.
     */
    public static final String InsertCallDeliverablesJoinDeliverables = " INSERT INTO CallDeliverables ( acid" +
        ",recordActive" +
        ",caid" +
        ",delid" +
        ",deltype" +
        ",quantity" +
        ",transType)" +
        " VALUES (@acid" +
        ",@CD_active" +
        ",@caid" +
        ",@CD_delid" +
        ",@deltype" +
        ",@quantity" +
        ",@transType)";

    public CallDeliverablesJoinDeliverablesQuery(IDatabase db)
    {
        super(db);
    }
    /**
     * 
     * @param adb dbCursor that was returned from a call to query (CallDeliverables,Deliverables)
     * @return CallDeliverablesJoinDeliverables object 
     */
    public static CallDeliverablesJoinDeliverables fillFromCursor(IQueryResult adb)
    {
        // CDROWID and DROWID are separate aliases, so the object carries both row ids; only
        // CD_ROWID is used when saving.
        CallDeliverablesJoinDeliverables calldeliverablesjoindeliverables = new 
            CallDeliverablesJoinDeliverables(adb.getIntAt("CDROWID")
,adb.getIntAt("acid")
,adb.getCharAt("CDactive")
,adb.getLongAt("caid")
,adb.getLongAt("CDdelid")
,adb.getIntAt("deltype")
,adb.getIntAt("quantity")
,adb.getCharAt("transType")
,adb.getIntAt("DROWID")
,adb.getCharAt("Dactive")
,adb.getIntAt("Ddelid")
,adb.getStringAt("description")
        );
        // Loaded objects start UNCHANGED, so saving one that was not modified issues no SQL.
        calldeliverablesjoindeliverables.setLWState(LWBase.LWStates.UNCHANGED);

        return calldeliverablesjoindeliverables;
    }   

	public static List<CallDeliverablesJoinDeliverables> fillListFromCursor(IQueryResult adb)
	{
		// An empty join result yields an empty list; the cursor is closed once all rows are read.
		List<CallDeliverablesJoinDeliverables> calldeliverablesjoindeliverabless = new ArrayList<CallDeliverablesJoinDeliverables>(adb.getRowCount());
		while(adb.moveNext())
			calldeliverablesjoindeliverabless.add(fillFromCursor(adb));
		adb.close();
		
		return calldeliverablesjoindeliverabless;
	}
    

    /**
     * Performs the CRUD operation on the supplied CallDeliverablesJoinDeliverables record based on the CallDeliverablesJoinDeliverables state.
     * 
     * @param db
     * @param calldeliverablesjoindeliverables
     */
    public static void saveLW(IDatabase db, CallDeliverablesJoinDeliverables calldeliverablesjoindeliverables)
    {
    	BaseQuery query = new BaseQuery(db);
    	
        // Only NEW, CHANGED and DELETED act; any other state falls through to the reset below.
        switch (calldeliverablesjoindeliverables.getLWState())
        {
            case NEW:
            {
            	HashMap<String,Object> _newRecord = new HashMap<String,Object>();
int and_acidparam= calldeliverablesjoindeliverables.getacid();
			_newRecord.put("@acid" ,and_acidparam);
char and_CD_activeparam= calldeliverablesjoindeliverables.getCD_active();
			_newRecord.put("@CD_active" ,and_CD_activeparam);
long and_caidparam= calldeliverablesjoindeliverables.getcaid();
			_newRecord.put("@caid" ,and_caidparam);
long and_CD_delidparam= calldeliverablesjoindeliverables.getCD_delid();
			_newRecord.put("@CD_delid" ,and_CD_delidparam);
int and_deltypeparam= calldeliverablesjoindeliverables.getdeltype();
			_newRecord.put("@deltype" ,and_deltypeparam);
int and_quantityparam= calldeliverablesjoindeliverables.getquantity();
			_newRecord.put("@quantity" ,and_quantityparam);
char and_transTypeparam= calldeliverablesjoindeliverables.gettransType();
			_newRecord.put("@transType" ,and_transTypeparam);

                // The new CallDeliverables id is narrowed to int and stored as CD_ROWID; the
                // object's Deliverables fields are not changed by the insert.
                long rowid = query.insertRow(InsertCallDeliverablesJoinDeliverables, _newRecord);
                calldeliverablesjoindeliverables.setCD_ROWID((int)rowid);
                break;
            }

            case CHANGED:
            {
            	HashMap<String,Object> _changedRecord = new HashMap<String,Object>();
// CD_ROWID only feeds the WHERE clause of the update.
int and_CD_ROWIDparam= calldeliverablesjoindeliverables.getCD_ROWID();
			_changedRecord.put("@CD_ROWID" ,and_CD_ROWIDparam);
int and_acidparam= calldeliverablesjoindeliverables.getacid();
			_changedRecord.put("@acid" ,and_acidparam);
char and_CD_activeparam= calldeliverablesjoindeliverables.getCD_active();
			_changedRecord.put("@CD_active" ,and_CD_activeparam);
long and_caidparam= calldeliverablesjoindeliverables.getcaid();
			_changedRecord.put("@caid" ,and_caidparam);
long and_CD_delidparam= calldeliverablesjoindeliverables.getCD_delid();
			_changedRecord.put("@CD_delid" ,and_CD_delidparam);
int and_deltypeparam= calldeliverablesjoindeliverables.getdeltype();
			_changedRecord.put("@deltype" ,and_deltypeparam);
int and_quantityparam= calldeliverablesjoindeliverables.getquantity();
			_changedRecord.put("@quantity" ,and_quantityparam);
char and_transTypeparam= calldeliverablesjoindeliverables.gettransType();
			_changedRecord.put("@transType" ,and_transTypeparam);

                query.updateRow( UpdateCallDeliverablesJoinDeliverables, _changedRecord);
                break;
            }
            case DELETED:
                // The table name passed is CallDeliverables, not the join, because only that table
                // owns the row.
                RSLBaseQuery.deleteRow(db,calldeliverablesjoindeliverables.getCD_ROWID(),calldeliverablesjoindeliverables.gettransType(),"CallDeliverables");
                break;
        }
        // Also runs after a delete, so the object no longer reports DELETED afterwards.
        calldeliverablesjoindeliverables.setLWState(LWBase.LWStates.UNCHANGED);
    }
    
    /**
     * Performs the CRUD operation on the supplied list of CallDeliverablesJoinDeliverables based on the each CallDeliverablesJoinDeliverables state.
     * Afterwards the supplied list no longer contains the records that were deleted.
     * 
     * @param db
     * @param calldeliverablesjoindeliverableslist
     */
    public static void saveLWList(IDatabase db,List<CallDeliverablesJoinDeliverables> calldeliverablesjoindeliverableslist)
    {
        // Deleted entries are noted before saveLW resets their state, and removed after the loop
        // because removing inside the for-each would break the iteration.
        List<CallDeliverablesJoinDeliverables> deleted = new ArrayList<CallDeliverablesJoinDeliverables>();
        
        for(CallDeliverablesJoinDeliverables calldeliverablesjoindeliverables : calldeliverablesjoindeliverableslist)
        {
            if(calldeliverablesjoindeliverables.getLWState()== LWBase.LWStates.DELETED) deleted.add(calldeliverablesjoindeliverables);
            saveLW(db, calldeliverablesjoindeliverables);
        }        

        // remove(Object) takes out the first equal element for each noted entry.
        for(int idx=0;idx<deleted.size();idx++)
        	calldeliverablesjoindeliverableslist.remove(deleted.get(idx));
    }

	/**********[[CUSTOM QUERIES]]**********/
	/**
	 * Loads the active deliverables of a call joined with their deliverable
	 * descriptions, ordered by description.
	 */
    public static List<CallDeliverablesJoinDeliverables> loadForCallID(IDatabase db,Long callid)
    {
		// Filters by the call id parameter and sorts by the deliverable description taken from the
		// joined table.
		final String query_1 = SelectCallDeliverablesJoinDeliverables + 
			"WHERE (recordActive = 'Y') " + 
			"AND (caid=@caid) " +
			"ORDER BY Description";
		
		IQuery query = db.createQuery(query_1);
		query.addParameter("@caid", callid);
		
		IQueryResult result = db.execQuery(query);
    	return fillListFromCursor(result);
	}

	public static void deleteRecord(IDatabase db,CallDeliverablesJoinDeliverables record)
	{
		// Deletes by the CallDeliverables row id without changing the object's LW state.
		deleteRow(db,record.getCD_ROWID(),record.gettransType(),"CallDeliverables");
	}	
	
}
