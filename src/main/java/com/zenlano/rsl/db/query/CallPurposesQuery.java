/*
 * Reads and writes CallPurposes rows, the purposes attached to a call identified by caid. Loaded
 * rows become objects marked unchanged. saveLW uses each object's state to insert, update or hand
 * off a delete, then resets the state, and saveLWList applies this across a list. deleteAll works
 * on the table directly for one caid.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.CallPurposes;
import com.zenlano.rsl.interfaces.constants.TransactionType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CallPurposesQuery extends RSLBaseQuery {

    /**
     * Maps recordActive to the alias active, the name fillFromCursor reads; the trailing space
     * lets loadAll and loadForCaid append a WHERE clause.
     */
    public static final String SelectCallPurposes =
    		"SELECT ROWID AS ROWID," +
    		"acid AS acid," +
    		"recordActive AS active," +
    		"caid AS caid," +
    		"cpid AS cpid," +
    		"cptype AS cptype," +
    		"transType AS transType" +
    		" FROM CallPurposes as CP ";

	
    /**
     * Insert a new object
     */
    public static final String InsertCallPurposes =
    		" INSERT INTO CallPurposes ( " +
    		"acid," +
    		"recordActive," +
    		"caid," +
    		"cpid," +
    		"cptype," +
    		"transType)" +
        " VALUES (" +
        "@acid," +
        "@active," +
        "@caid," +
        "@cpid," +
        "@cptype," +
        "@transType)";
    /**
     * Update an existing object
     */
    public static final String UpdateCallPurposes =
    		" UPDATE CallPurposes SET " +
    		"acid = @acid," +
    		"recordActive = @active," +
    		"caid = @caid," +
    		"cpid = @cpid," +
    		"cptype = @cptype," +
    		"transType = @transType" +
        " WHERE ROWID = @ROWID";


    
    public static CallPurposes fillFromCursor(IQueryResult result) {
        CallPurposes callpurposes = new CallPurposes(
        	result.getIntAt("ROWID"),
        	result.getIntAt("acid"),
        	result.getCharAt("active"),
        	result.getLongAt("caid"),
        	result.getLongAt("cpid"),
        	result.getIntAt("cptype"),
        	result.getCharAt("transType")
        );
        // saveLW writes nothing for unchanged objects, so a freshly loaded one is not written back
        // unless its state is changed.
        callpurposes.setLWState(LWBase.LWStates.UNCHANGED);
        return callpurposes;
    }

    public static List<CallPurposes> fillListFromCursor(IQueryResult result) {
        List<CallPurposes> callpurposesList = new ArrayList<CallPurposes>(result.getRowCount());
        while (result.moveNext()) {
            callpurposesList.add(fillFromCursor(result));
        }
        result.close();
        return callpurposesList;
    }

    public CallPurposesQuery(IDatabase db) {
        super(db);
    }

    public static void saveLW(IDatabase db, CallPurposes callpurposes) {
        // A plain BaseQuery on the same database runs the insert and update; deletes go through
        // deleteRow, inherited from RSLBaseQuery.
        BaseQuery query = new BaseQuery(db);
        switch (callpurposes.getLWState()) {
            case NEW:
                HashMap<String, Object> insertParms = new HashMap<String, Object>();
            	insertParms.put("@acid",callpurposes.getacid());
            	insertParms.put("@active",callpurposes.getactive());
            	insertParms.put("@caid",callpurposes.getcaid());
            	insertParms.put("@cpid",callpurposes.getcpid());
            	insertParms.put("@cptype",callpurposes.getcptype());
            	insertParms.put("@transType",callpurposes.gettransType());
                // The value insertRow returns is narrowed to int and stored as the object's ROWID,
                // which a later CHANGED save uses in the UPDATE's WHERE clause.
                callpurposes.setROWID((int)query.insertRow(InsertCallPurposes, insertParms));
                break;
            case CHANGED:
                HashMap<String, Object> updateParms = new HashMap<String, Object>();
            	updateParms.put("@ROWID",callpurposes.getROWID());
            	updateParms.put("@acid",callpurposes.getacid());
            	updateParms.put("@active",callpurposes.getactive());
            	updateParms.put("@caid",callpurposes.getcaid());
            	updateParms.put("@cpid",callpurposes.getcpid());
            	updateParms.put("@cptype",callpurposes.getcptype());
            	updateParms.put("@transType",callpurposes.gettransType());
                query.updateRow(UpdateCallPurposes, updateParms);
                break;
            case DELETED:
                // The row is identified by ROWID and passed along with its transType and the table
                // name; what then happens to the row is decided by deleteRow.
                deleteRow(db, callpurposes.getROWID(), callpurposes.gettransType(), "CallPurposes");
                break;
            default:
                break;
        }
        // This runs for every state, so after a save the object reads as unchanged, a deleted one
        // included, and saving it again writes nothing.
        callpurposes.setLWState(LWBase.LWStates.UNCHANGED);
    }

    public static void saveLWList(IDatabase db, List<CallPurposes> callpurposesList) {
    	List<CallPurposes> itemsToDelete = new ArrayList<CallPurposes>();
    	for(CallPurposes obj:callpurposesList) {
    		// The state must be read before saveLW is called, because saveLW resets it to
    		// UNCHANGED.
    		if(obj.getLWState() == LWBase.LWStates.DELETED)
    			itemsToDelete.add(obj);
    		CallPurposesQuery.saveLW(db, obj);
    	}
    	
    	// Deleted objects are removed only after the loop, since removing them inside the for-each
    	// would disturb that iteration.
    	for(int i=0; i<itemsToDelete.size(); i++) {
    		callpurposesList.remove(itemsToDelete.get(i));
    	}
    }
    
    /**
     * Execute a query to get a list of CallPurposes objects from the database.
     * @param db IDatabase instance
     * @return List of CallPurposes
     */
    public static List<CallPurposes> loadAll(IDatabase db) {
    	// Only rows with recordActive='Y' are loaded, so rows flagged inactive by deleteAll are
    	// left out.
    	IQuery query = db.createQuery(SelectCallPurposes + "WHERE recordActive='Y'");
        return CallPurposesQuery.fillListFromCursor(db.execQuery(query));
    }
    
    public static void deleteAll (final IDatabase db, Long caid) {
    	final String deleteAdd = "DELETE FROM CallPurposes " + 
    	                         "WHERE (caid=@caid) AND " +
    	                         "      (transType=@transType)";
    	
    	//Cleanout any "add" records
    	IQuery deleteAddQuery = db.createQuery(deleteAdd);
    	deleteAddQuery.addParameter("@caid", caid);
    	deleteAddQuery.addParameter("@transType", TransactionType.Add.Code);
    	// This must run first: if the update below ran first, these rows would already carry the
    	// delete code and would no longer match. They would stay in the table, flagged inactive,
    	// instead of being removed.
    	db.execNonQuery(deleteAddQuery);

    	//Update any "*NOT* add" record
    	final String deleteUpdate = "UPDATE CallPurposes SET recordActive='N', transType=@transType WHERE caid=@caid";
    	// There is no transType filter, so every remaining row for the caid, including rows
    	// already flagged, is set inactive with the delete code.
    	IQuery deleteUpdateQuery = db.createQuery(deleteUpdate);
    	deleteUpdateQuery.addParameter("@caid", caid);
    	deleteUpdateQuery.addParameter("@transType", TransactionType.Delete.Code);
    	db.execNonQuery(deleteUpdateQuery);
    }

    /**
     * Execute a query to get a list of CallPurposes objects from the database.
     * @param db IDatabase instance
     * @param caid   Query Parameter: @caid
     * @return List of CallPurposes
     */
    public static List<CallPurposes> loadForCaid(IDatabase db, Long caid) {
    	final String query = SelectCallPurposes + "WHERE caid=@caid";
    	IQuery queryObj = db.createQuery(query);
    	// Unlike loadAll, this does not filter on recordActive, so rows flagged inactive for the
    	// caid are returned too.
    	queryObj.addParameter("@caid", caid);
        return CallPurposesQuery.fillListFromCursor(db.execQuery(queryObj));
    }
}
