/*
 * Loads the active call types as CallType objects sorted by description. loadAll appends its
 * clause to the select text, and fillListFromCursor turns each row into an object through
 * fillFromCursor before closing the result.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.CallType;

import java.util.ArrayList;
import java.util.List;

public class CallTypeQuery extends BaseQuery {

    /**
     * The trailing space after the alias lets loadAll append its WHERE clause directly.
     */
    public static final String SelectCallType =
    		"SELECT ROWID AS ROWID," +
    		"active  AS active ," +
    		"ctid AS ctid," +
    		"description AS description" +
    		" FROM CallType as CT ";


    public static CallType fillFromCursor(IQueryResult result) {
        CallType calltype = new CallType(
        	result.getIntAt("ROWID"),
        	result.getCharAt("active"),
        	result.getIntAt("ctid"),
        	result.getStringAt("description")
        );
        // Loaded objects are marked unchanged, matching their stored row.
        calltype.setLWState(LWBase.LWStates.UNCHANGED);
        return calltype;
    }

    public static List<CallType> fillListFromCursor(IQueryResult result) {
        List<CallType> calltypeList = new ArrayList<CallType>(result.getRowCount());
        while (result.moveNext()) {
            calltypeList.add(fillFromCursor(result));
        }
        // The result is closed here, so callers must not read from it afterwards.
        result.close();
        return calltypeList;
    }

    public CallTypeQuery(IDatabase db) {
        super(db);
    }

    /**
     * Execute a query to get a list of CallType objects from the database.
     * @param db IDatabase instance
     * @return List of CallType
     */
    public static List<CallType> loadAll(IDatabase db) {
    	// Rows whose active value is anything other than 'Y' are left out.
    	IQuery query = db.createQuery(SelectCallType + "WHERE active='Y' ORDER BY description");
        return CallTypeQuery.fillListFromCursor(db.execQuery(query));
    }
}
