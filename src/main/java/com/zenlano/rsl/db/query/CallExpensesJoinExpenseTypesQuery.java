/*
 * Reads call expenses joined to their expense types and saves the CallExpenses part of each joined
 * object according to its LW state. The SELECT inner-joins CallExpenses to ExpenseTypes on exptype
 * = etid. It prefixes the shared ROWID and active columns with CE and ET so fillFromCursor can
 * read both. saveLW writes nine CallExpenses columns by insert or update, or hands a delete to the
 * shared helper; the ExpenseTypes fields are never written. loadForCallID returns a call's active
 * expenses sorted by amount, and saveLWList saves a list and strips its deleted entries.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.CallExpensesJoinExpenseTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CallExpensesJoinExpenseTypesQuery extends RSLBaseQuery {
    /**
     * Only ROWID and active are prefixed because they exist in both tables; description and etid
     * come from ExpenseTypes without a prefix, and the inner join drops any expense whose exptype
     * matches no etid.
     */
    public static final String SelectCallExpensesJoinExpenseTypes = "SELECT CE.ROWID AS CEROWID" +
        ",acid AS acid" +
        ",CE.recordActive AS CEactive" +
        ",amount AS amount" +
        ",caid AS caid" +
        ",expid AS expid" +
        ",exptype AS exptype" +
        ",reason AS reason" +
        ",transType AS transType" +
        ",vendor AS vendor" +
        ",ET.ROWID AS ETROWID" +
        ",ET.active AS ETactive" +
        ",description AS description" +
        ",etid AS etid" +
         " FROM CallExpenses as CE" + " " + " inner join ExpenseTypes as ET on  CE.[exptype] = ET.[etid]";

    public static final String UpdateCallExpensesJoinExpenseTypes = " UPDATE CallExpenses SET acid = @acid" +
        ",recordActive = @CE_active" +
        ",amount = @amount" +
        ",caid = @caid" +
        ",expid = @expid" +
        ",exptype = @exptype" +
        ",reason = @reason" +
        ",transType = @transType" +
        ",vendor = @vendor" +
        " WHERE ROWID = @CE_ROWID";

    /**
     * Only CallExpenses is written, so exptype must already match an ExpenseTypes etid for the new
     * row to appear in later joined reads.
     */
    public static final String InsertCallExpensesJoinExpenseTypes = " INSERT INTO CallExpenses ( acid" +
        ",recordActive" +
        ",amount" +
        ",caid" +
        ",expid" +
        ",exptype" +
        ",reason" +
        ",transType" +
        ",vendor)" +
        " VALUES (@acid" +
        ",@CE_active" +
        ",@amount" +
        ",@caid" +
        ",@expid" +
        ",@exptype" +
        ",@reason" +
        ",@transType" +
        ",@vendor)";

    public CallExpensesJoinExpenseTypesQuery(IDatabase db)
    {
        super(db);
    }
    /**
     * 
     * @param adb dbCursor that was returned from a call to query (CallExpenses,ExpenseTypes)
     * @return CallExpensesJoinExpenseTypes object 
     */
    public static CallExpensesJoinExpenseTypes fillFromCursor(IQueryResult adb)
    {
        // amount is read as a double, and both row ids are kept; only CE_ROWID is used when
        // saving.
        CallExpensesJoinExpenseTypes callexpensesjoinexpensetypes = new 
            CallExpensesJoinExpenseTypes(adb.getIntAt("CEROWID")
,adb.getIntAt("acid")
,adb.getCharAt("CEactive")
,adb.getDoubleAt("amount")
,adb.getLongAt("caid")
,adb.getLongAt("expid")
,adb.getIntAt("exptype")
,adb.getStringAt("reason")
,adb.getCharAt("transType")
,adb.getStringAt("vendor")
,adb.getIntAt("ETROWID")
,adb.getCharAt("ETactive")
,adb.getStringAt("description")
,adb.getIntAt("etid")
        );
        // Starting UNCHANGED means a loaded object that is never modified causes no SQL in saveLW.
        callexpensesjoinexpensetypes.setLWState(LWBase.LWStates.UNCHANGED);

        return callexpensesjoinexpensetypes;
    }   

	public static List<CallExpensesJoinExpenseTypes> fillListFromCursor(IQueryResult adb)
	{
		// Presized from the row count; an empty result gives an empty list, and the cursor is
		// closed after the last row.
		List<CallExpensesJoinExpenseTypes> callexpensesjoinexpensetypess = new ArrayList<CallExpensesJoinExpenseTypes>(adb.getRowCount());
		while(adb.moveNext())
			callexpensesjoinexpensetypess.add(fillFromCursor(adb));
		adb.close();
		
		return callexpensesjoinexpensetypess;
	}
    

    /**
     * Performs the CRUD operation on the supplied CallExpensesJoinExpenseTypes record based on the CallExpensesJoinExpenseTypes state.
     * 
     * @param db
     * @param callexpensesjoinexpensetypes
     */
    public static void saveLW(IDatabase db, CallExpensesJoinExpenseTypes callexpensesjoinexpensetypes)
    {
    	BaseQuery query = new BaseQuery(db);
    	
        // States with no case reach the reset below without a database call.
        switch (callexpensesjoinexpensetypes.getLWState())
        {
            case NEW:
            {
            	HashMap<String,Object> _newRecord = new HashMap<String,Object>();
int and_acidparam= callexpensesjoinexpensetypes.getacid();
			_newRecord.put("@acid" ,and_acidparam);
char and_CE_activeparam= callexpensesjoinexpensetypes.getCE_active();
			_newRecord.put("@CE_active" ,and_CE_activeparam);
double and_amountparam= callexpensesjoinexpensetypes.getamount();
			_newRecord.put("@amount" ,and_amountparam);
long and_caidparam= callexpensesjoinexpensetypes.getcaid();
			_newRecord.put("@caid" ,and_caidparam);
long and_expidparam= callexpensesjoinexpensetypes.getexpid();
			_newRecord.put("@expid" ,and_expidparam);
int and_exptypeparam= callexpensesjoinexpensetypes.getexptype();
			_newRecord.put("@exptype" ,and_exptypeparam);
String and_reasonparam= callexpensesjoinexpensetypes.getreason();
			_newRecord.put("@reason" ,and_reasonparam);
char and_transTypeparam= callexpensesjoinexpensetypes.gettransType();
			_newRecord.put("@transType" ,and_transTypeparam);
String and_vendorparam= callexpensesjoinexpensetypes.getvendor();
			_newRecord.put("@vendor" ,and_vendorparam);

                // The id returned by the insert is narrowed to int and stored as CE_ROWID, so a
                // later CHANGED save targets the new row.
                long rowid = query.insertRow(InsertCallExpensesJoinExpenseTypes, _newRecord);
                callexpensesjoinexpensetypes.setCE_ROWID((int)rowid);
                break;
            }

            case CHANGED:
            {
            	HashMap<String,Object> _changedRecord = new HashMap<String,Object>();
// CE_ROWID is used only in the WHERE clause.
int and_CE_ROWIDparam= callexpensesjoinexpensetypes.getCE_ROWID();
			_changedRecord.put("@CE_ROWID" ,and_CE_ROWIDparam);
int and_acidparam= callexpensesjoinexpensetypes.getacid();
			_changedRecord.put("@acid" ,and_acidparam);
char and_CE_activeparam= callexpensesjoinexpensetypes.getCE_active();
			_changedRecord.put("@CE_active" ,and_CE_activeparam);
double and_amountparam= callexpensesjoinexpensetypes.getamount();
			_changedRecord.put("@amount" ,and_amountparam);
long and_caidparam= callexpensesjoinexpensetypes.getcaid();
			_changedRecord.put("@caid" ,and_caidparam);
long and_expidparam= callexpensesjoinexpensetypes.getexpid();
			_changedRecord.put("@expid" ,and_expidparam);
int and_exptypeparam= callexpensesjoinexpensetypes.getexptype();
			_changedRecord.put("@exptype" ,and_exptypeparam);
String and_reasonparam= callexpensesjoinexpensetypes.getreason();
			_changedRecord.put("@reason" ,and_reasonparam);
char and_transTypeparam= callexpensesjoinexpensetypes.gettransType();
			_changedRecord.put("@transType" ,and_transTypeparam);
String and_vendorparam= callexpensesjoinexpensetypes.getvendor();
			_changedRecord.put("@vendor" ,and_vendorparam);

                query.updateRow( UpdateCallExpensesJoinExpenseTypes, _changedRecord);
                break;
            }
            case DELETED:
                // The delete targets the CallExpenses table by CE_ROWID and passes the record's
                // transType along with it.
                RSLBaseQuery.deleteRow(db,callexpensesjoinexpensetypes.getCE_ROWID(),callexpensesjoinexpensetypes.gettransType(),"CallExpenses");
                break;
        }
        // Runs for every state, so deleted objects are left UNCHANGED too.
        callexpensesjoinexpensetypes.setLWState(LWBase.LWStates.UNCHANGED);
    }
    
    /**
     * Performs the CRUD operation on the supplied list of CallExpensesJoinExpenseTypes based on the each CallExpensesJoinExpenseTypes state.
     * Afterwards the supplied list no longer contains the records that were deleted.
     * 
     * @param db
     * @param callexpensesjoinexpensetypeslist
     */
    public static void saveLWList(IDatabase db,List<CallExpensesJoinExpenseTypes> callexpensesjoinexpensetypeslist)
    {
        // Collected before saveLW clears the state, and removed afterwards because the for-each
        // cannot remove items without breaking the iteration.
        List<CallExpensesJoinExpenseTypes> deleted = new ArrayList<CallExpensesJoinExpenseTypes>();
        
        for(CallExpensesJoinExpenseTypes callexpensesjoinexpensetypes : callexpensesjoinexpensetypeslist)
        {
            if(callexpensesjoinexpensetypes.getLWState()== LWBase.LWStates.DELETED) deleted.add(callexpensesjoinexpensetypes);
            saveLW(db, callexpensesjoinexpensetypes);
        }        

        // Each remove(Object) takes out the first element equal to a deleted entry.
        for(int idx=0;idx<deleted.size();idx++)
        	callexpensesjoinexpensetypeslist.remove(deleted.get(idx));
    }

	/**********[[CUSTOM QUERIES]]**********/
	public static List<CallExpensesJoinExpenseTypes> loadForCallID(IDatabase db,Long callid)
	{
		// Filters to the given call and to active rows and sorts cheapest first; rows with equal
		// amounts come back in no set order.
		final String query_1 = SelectCallExpensesJoinExpenseTypes + 
			"WHERE (caid=@caid) " +
			"AND (recordActive = 'Y') " +
			"ORDER BY amount ASC";
		
		IQuery query = db.createQuery(query_1);
		query.addParameter("@caid", callid);
		
		IQueryResult result = db.execQuery(query);
		List<CallExpensesJoinExpenseTypes> list = fillListFromCursor(result);
		
		return list;
	}

	public static void deleteRecord(IDatabase db,CallExpensesJoinExpenseTypes record)
	{
		// Same delete as the DELETED branch of saveLW, but the record's LW state is not reset.
		deleteRow(db,record.getCE_ROWID(),record.gettransType(),"CallExpenses");
	}
}
